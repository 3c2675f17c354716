/*
 * Implementations handle both choices; only quit receives a value.
 */
package com.milavel.medicine.view

/**
 * Listener of [LineUpDialog], the queue dialog: leaving the queue passes back the order code,
 * joining passes nothing.
 */
interface Callback {
    fun quit(code: String)
    fun join()
}
