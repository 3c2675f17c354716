/*
 * Single-method listener through which an implementer receives a string id.
 */
package com.milavel.medicine.ui.healthy.activity

interface Callback {

    fun callback(id:String)
}
