/*
 * Stores six mutable strings, including separate user and doctor ids; equality compares all six.
 */
package com.milavel.medicine.ui.msg.bean

data class FocusBean(
    var id: String,
    var status: String,
    var userId: String,
    var doctorId: String,
    var pic: String,
    var name: String
)
