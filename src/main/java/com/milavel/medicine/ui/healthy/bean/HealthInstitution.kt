/*
 * Immutable record for one institution with its name, door photo, authUrl and integer role.
 */
package com.milavel.medicine.ui.healthy.bean

data class HealthInstitution(
    val id: String,
    val name: String,
    val door_photos: String,
    val authUrl: String,
    val role: Int
)
