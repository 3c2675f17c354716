/*
 * Pairs a hospital name with a doctor name in a mutable data class.
 */
package com.milavel.medicine.ui.user.bean

data class RecipeDetail(
    var hospital_name: String,
    var doctor_name: String
)
