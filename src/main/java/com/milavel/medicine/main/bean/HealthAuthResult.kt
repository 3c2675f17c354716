package com.milavel.medicine.main.bean

/**
 * Wraps one mutable non-null string, did, with data-class equality.
 */
data class HealthAuthResult(
    var did: String
)
