package com.milavel.medicine.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A text view that shows its text folded to [foldLines] lines with an ellipsis; a tap unfolds it
 * to the full text and a second tap folds it again.
 */
class FoldTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    var foldLines = 3
        set(value) {
            field = value
            applyFold()
        }

    var isFolded = true
        private set

    init {
        ellipsize = android.text.TextUtils.TruncateAt.END
        applyFold()
        setOnClickListener { toggle() }
    }

    fun toggle() {
        isFolded = !isFolded
        applyFold()
    }

    private fun applyFold() {
        maxLines = if (isFolded) foldLines else Int.MAX_VALUE
    }
}
