/*
 * Holds one ChuFang entry with its picture, address, count and ChuFangDetail list.
 */
package com.milavel.medicine.ui.chufang.bean

data class ChuFang(
    var id: String? = null,
    var name: String? = null,
    var pic: String? = null,
    var address: String? = null,
) {
    /**
     * These fields are declared in the body, so equals, hashCode, toString and copy ignore
     * details, list and hlt_num.
     */
    var details: String? = null
    var list: MutableList<ChuFangDetail>? = null
    var hlt_num: String? = "0";
}
