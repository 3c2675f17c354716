/*
 * A plain class, so equality is by reference; hospitalId is set once.
 */
package com.milavel.medicine.ui.doctor.bean

class HospitalEvent {
    val hospitalId: String

    constructor(hospitalId: String) {
        this.hospitalId = hospitalId
    }
}
