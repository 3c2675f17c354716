/*
 * Holds one recipe record as a mutable class with fourteen non-null constructor properties; both
 * times are Longs and the rest are Strings.
 */
package com.milavel.medicine.ui.user.bean

import java.io.Serializable

/**
 * This is a plain class, so equals compares references, and Serializable allows Java serialization
 * of the whole object.
 */
class RecipeBean(

    var status: String,
    var id: String,
    var recipe_pic: String,
    var start_time: Long,
    var end_time: Long,
    var doctor_name: String,
    var user_name: String,
    var order_status: String,
    var order_sn: String,
    var hospital_name: String,
    var patient_id: String,
    var type: String,
    var user_id: String,
    var room_id: String
) : Serializable
