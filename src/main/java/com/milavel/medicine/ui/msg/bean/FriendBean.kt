/*
 * Keeps doctor_id, status and is_tmp as mutable strings, so is_tmp is text rather than a Boolean.
 */
package com.milavel.medicine.ui.msg.bean

data class FriendBean(var doctor_id:String, var status: String,var is_tmp: String)
