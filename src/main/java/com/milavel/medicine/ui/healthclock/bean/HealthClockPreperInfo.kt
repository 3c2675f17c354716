/*
 * Immutable holder of four string option lists plus a list of TimeInterval entries.
 */
package com.milavel.medicine.ui.healthclock.bean

data class HealthClockPreperInfo(
    val antilipidemic: List<String>,
    val hypotensor: List<String>,
    val motion: List<String>,
    val other_diseases: List<String>,
    val time_interval: List<TimeInterval>
)
