/*
 * Wraps one mutable Int status and compares by that value as a data class.
 */
package com.milavel.medicine.ui.user.bean

data class SetPushBean(
    var status: Int
)
