/*
 * Immutable data class for one health clock-in list entry, with non-null fields: mostly strings,
 * plus two string lists.
 */
package com.milavel.medicine.ui.healthclock.bean

data class HealthClockListBean(
    val user_pic: String,
    val clock_time: String,
    val cont: String,
    val days: String,
    val motion: List<String>,
    val name: String,
    val num1: String,
    val num2: String,
    val pic: List<String>,
    val relation: String,
    val time_interval: String,
    val type: String,
    val username: String
)
