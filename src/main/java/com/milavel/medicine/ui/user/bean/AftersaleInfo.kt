/*
 * Holds one after-sale goods line, with quantity and amount kept as strings.
 */
package com.milavel.medicine.ui.user.bean

data class AftersaleInfo(
    val goods_name: String,
    val goods_pic: String,
    val goods_attribute_value: String,
    val num: String,
    val money: String
)
