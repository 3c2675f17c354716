/*
 * Read-only goods data keyed by oid; all five fields are non-null Strings.
 */
package com.milavel.medicine.ui.user.bean

data class ShopCommentInfo(
    val oid: String,
    val goods_id: String,
    val goods_name: String,
    val goods_pic: String,
    val goods_attribute_value: String
)
