/*
 * A Serializable select flag and code, handed to the patient list.
 */
package com.milavel.medicine.ui.medicalrecords.activity

import java.io.Serializable

data class Params(var select: Boolean = false, var code: String): Serializable
