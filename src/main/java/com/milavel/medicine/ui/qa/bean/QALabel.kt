/*
 * A Serializable label that can nest child labels and typed sub-labels.
 */
package com.milavel.medicine.ui.qa.bean

import java.io.Serializable

data class QALabel(
    var id: String,

    var name: String

): Serializable {
    var pic = ""

    var child: List<QALabel>? = null

    var type: List<QATypeLabel>? = null
}
