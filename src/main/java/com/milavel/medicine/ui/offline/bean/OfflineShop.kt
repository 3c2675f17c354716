/*
 * Holds one offline location's fields for display in the list; every constructor field is nullable
 * and defaults to null.
 */
package com.milavel.medicine.ui.offline.bean

data class OfflineShop (
    var id: String? = null,
    var name: String? = null,
    var pic: String? = null,
    var linkman: String? = null,
    var phone: String? = null,
    var telephone: String? = null,
    var province: String? = null,
    var city: String? = null,
    var county: String? = null,
    var address: String? = null
) {
    /**
     * Declared outside the constructor, so the data class's equals, hashCode, toString and copy
     * ignore it.
     */
    var details: String? = null
}
