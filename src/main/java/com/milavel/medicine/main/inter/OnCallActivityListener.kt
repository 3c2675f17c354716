/*
 * Callback contract letting an implementer receive a type string or share url.
 */
package com.milavel.medicine.main.inter

interface OnCallActivityListener {
    //调用activity
    fun callActivity(type:String)
    fun callActivityShare(url:String)

}
