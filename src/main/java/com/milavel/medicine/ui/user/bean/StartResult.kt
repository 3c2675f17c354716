/*
 * A mutable data holder with seven non-nullable fields and value equality.
 */
package com.milavel.medicine.ui.user.bean

data class StartResult(
    var name: String,
    var queue: Int,
    var num: Int,
    var time: Int,
    var roomId: String,
    var patient_id: String,
    var code: String
)
