/*
 * Holds one ChuFangDetail entry; each field is nullable and defaults to null, so every constructor
 * argument is optional.
 */
package com.milavel.medicine.ui.chufang.bean

data class ChuFangDetail(
    var id: String? = null,
    var name: String? = null,
    var goods_property_group_id: String? = null,
    var desc: String? = null,
    var is_health: String? = null,
)
