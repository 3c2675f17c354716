/*
 * Wraps one mutable orderCode string, and equality compares that value.
 */
package com.milavel.medicine.ui.doctor.bean

data class OrderCode(
    var orderCode: String
)
