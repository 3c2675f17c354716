/*
 * Serializable detail record for one entry: text fields, a Long add_time and a list of pictures.
 */
package com.milavel.medicine.ui.medicalrecords.bean

import java.io.Serializable

data class MRecordsDetail(
        var id: String,
        var name: String,
        var hospital: String,
        var result: String,
        var advice: String,
        var add_time: Long,
        var content: List<Pic>
) : Serializable {
    /**
     * Each picture pairs its pic_name with its pic string.
     */
    data class Pic(var pic_name: String, var pic: String)
}
