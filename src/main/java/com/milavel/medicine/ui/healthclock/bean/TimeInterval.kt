package com.milavel.medicine.ui.healthclock.bean

/**
 * One choice of HealthClockPreperInfo.time_interval: the id sent with a clock entry and the name
 * shown for it.
 */
data class TimeInterval(
    val id: String,
    val name: String
)
