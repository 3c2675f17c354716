/*
 * Holds one prescribed goods line as an immutable, Serializable data class; every field is a
 * non-null String, counts and prices included, so callers must parse them before doing arithmetic.
 */
package com.milavel.medicine.ui.user.bean

import java.io.Serializable

/**
 * As a data class, equals and hashCode compare all twenty-three properties.
 */
data class RecipeGoodsBean(

    val add_time: String,
    val pic: String,
    val status: String,
    val type: String,
    val id: String,
    val advice: String,
    val result: String,

    val agents_num: String,
    val agent_day: String,
    val usage: String,
    val frequency: String,
    val goods_attribute_value: String,
    val goods_id: String,
    val goods_price: String,
    val hospital_name: String,
    val name: String,
    val num: String,
    val order_sn: String,
    val order_status: String,
    val spu_code: String,
    val number: String,
    val prescription_name: String
) : Serializable
