/*
 * Plain mutable data holder pairing a start and end time with counts, type, price and source
 * fields.
 */
package com.milavel.medicine.ui.doctor.bean

data class ScheduleBean(
    var id: String,
    var start_time: Long,
    var end_time: Long,
    var num: Int,
    var lock_num: Int,
    var type: String,
    var money: String,
    var source: String,
)
