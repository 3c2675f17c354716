/*
 * Holds immutable id, name and pic strings; copy() builds a changed instance instead of mutating.
 */
package com.milavel.medicine.ui.msg.bean

data class GroupBean(val id: String, val name: String, val pic: String)
