package com.milavel.medicine.ui.healthclock.bean

/**
 * The answer of user/clock/isSupplementaryInformation: status "1" when the patient's baseline
 * information for the type is already filled in.
 */
data class CheckSupplementary(
    val status: String
)
