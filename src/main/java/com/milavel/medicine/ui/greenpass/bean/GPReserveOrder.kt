/*
 * Wraps one read-only integer state that cannot change after construction.
 */
package com.milavel.medicine.ui.greenpass.bean

data class GPReserveOrder(
        val state: Int)
