/*
 * Declares two actions on a question, appending and marking best, each given a pid.
 */
package com.milavel.medicine.ui.qa.activity

interface Callback {
    fun appendAsk(pid: String)

    fun setBest(pid: String)
}
