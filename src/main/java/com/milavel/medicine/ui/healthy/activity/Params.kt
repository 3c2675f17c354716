/*
 * A Serializable holder for patientId, bid and id, so the three values can travel as one Intent
 * extra.
 */
package com.milavel.medicine.ui.healthy.activity

import java.io.Serializable

data class Params(
    var patientId: String,
    var bid: String,
    var id: String
) : Serializable
