/*
 * Models one institution's full detail as a mutable data class with nested cases, doctors and
 * service items.
 */
package com.milavel.medicine.ui.medicalbeauty.bean

data class InstitutionDetail(
        var case_list: CaseList,
        var doctor_list: List<BeauticianDoctor>,
        var door_photos: String,
        var id: String,
        var intro: String,
        var item_list: List<ServiceItem>,
        var name: String
){
    /**
     * Pairs a case count, kept as a String, with the case items.
     */
    data class CaseList(
            var count: String,
            var list: List<CaseListItem>
    )
}
