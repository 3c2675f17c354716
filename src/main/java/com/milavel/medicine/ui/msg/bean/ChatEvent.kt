/*
 * Carries one mutable delete flag, which is false when no argument is given.
 */
package com.milavel.medicine.ui.msg.bean

data class ChatEvent(var delete: Boolean=false)
