/*
 * Models an institution entry with a short doctor list.
 */
package com.milavel.medicine.ui.medicalbeauty.bean

import java.util.ArrayList

data class InstitutionItem(
        var doctor_list: List<Doctor>,
        var door_photos: String,
        var id: String,
        var intro: String,
        var name: String
) {
    /**
     * Builds an entry from id and name only, with the doctor list, door photos and intro starting
     * empty.
     */
    constructor(id: String, name: String) : this(ArrayList(), "", id, "", name)


    data class Doctor(
            var doctor_id: String,
            var pic: String,
            var username: String
    )
}
