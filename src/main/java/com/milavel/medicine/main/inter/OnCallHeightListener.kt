/*
 * Callback contract that hands its implementer a height passed as a string.
 */
package com.milavel.medicine.main.inter

interface OnCallHeightListener {
    fun callheight(height:String)
}
