/*
 * Serializable bundle payload carrying an inquiry's order, room, patient and doctor display
 * details.
 */
package com.milavel.medicine.ui.user.activity

import java.io.Serializable

data class Inquery(
    val orderCode: String,
    val roomId: String,
    val patientId: String,
    val doctorName: String,
    val doctorPic: String
) : Serializable
