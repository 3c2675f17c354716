/*
 * Holds one evaluation question with its options and scores, plus widget references so each
 * question or option can be tied to the view showing it.
 */
package com.milavel.medicine.ui.healthy.bean

import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

data class EvalutionQuestion(
    var id: String,
    var title: String,
    var type: String,
    var tips: String,
    var bt: String,

    var score: String,
    var unit: String,
    var list: List<EvalutionQItem>,

    @Transient
    var edittext: EditText,
    @Transient
    var imageview: ImageView,
    @Transient
    var textview: TextView,

    var extra: String
) {
    data class EvalutionQItem(
        var id: String,
        var title: String,
        var type: String,
        var tips: String,
        var bt: String,
        var unit: String,
        var score: Int,
        @Transient var edittext: EditText,
        @Transient var button: CompoundButton,
    )
}
