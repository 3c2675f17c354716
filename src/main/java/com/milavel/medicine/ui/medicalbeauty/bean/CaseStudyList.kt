/*
 * Pairs an Int count with a CaseListItem list; nothing here ties count to the list's size.
 */
package com.milavel.medicine.ui.medicalbeauty.bean

data class CaseStudyList(
    var count: Int,
    var list: List<CaseListItem>
)
