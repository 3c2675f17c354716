/*
 * Holds one evaluation option with its id, name and is_sub flag, all kept as strings.
 */
package com.milavel.medicine.ui.healthy.bean

data class Evaluation(
    var id:String,
    var name:String,
    var is_sub:String,
)
