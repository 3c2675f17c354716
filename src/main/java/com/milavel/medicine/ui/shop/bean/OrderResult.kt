/*
 * Serializable data class holding an order number, money, business type and time.
 */
package com.milavel.medicine.ui.shop.bean

import java.io.Serializable

data class OrderResult(var orderSn: String, var money: String, var businessType: String, var addTime: Long) : Serializable
