/*
 * Mutable message record; the last four fields have defaults, so callers can pass just six
 * arguments.
 */
package com.milavel.medicine.ui.msg.bean

data class SystemMsg(var message_type: String, var source:String, var title:String, var content:String, var add_time:Long, var num:Int, var message_state: String = "", var ext:String = "",
                     var status: String? = "", var id:String = "")
