/*
 * Immutable value of a status text and a message, compared by both fields.
 */
package com.milavel.medicine.ui.account.bean

data class MarketState(
    val status: String,
    val msg: String
)
