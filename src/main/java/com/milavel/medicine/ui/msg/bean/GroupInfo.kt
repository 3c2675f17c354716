/*
 * Holds the same id, name and pic as GroupBean plus type and tid, with no shared supertype.
 */
package com.milavel.medicine.ui.msg.bean

data class GroupInfo(val id: String, val name: String, val pic: String, val type: String, val tid: String)
