/*
 * Single-method listener that hands the implementer a required pid and a nullable byid.
 */
package com.milavel.medicine.ui.subject.activity

interface CommentCallback {
    fun callback(pid: String, byid: String?)
}
