/*
 * Holds type, tid, role, name and pic as immutable non-null strings, compared field by field.
 */
package com.milavel.medicine.ui.msg.bean

data class GroupMember(val type: String, val tid: String, val role: String, val name: String, val pic: String)
