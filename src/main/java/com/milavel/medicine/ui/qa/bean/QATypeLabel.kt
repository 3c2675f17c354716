package com.milavel.medicine.ui.qa.bean

import java.io.Serializable

/**
 * A type under a label (a drug category's sub-types): its id, "0" for "全部", and its name.
 */
data class QATypeLabel(
    var id: String,
    var name: String
) : Serializable
