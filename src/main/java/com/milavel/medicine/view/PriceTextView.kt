/*
 * Shows a number as a price with two decimals, drawing the integer part in a larger pixel size
 * than the decimals and the optional currency sign. The sizes and the currency flag come from XML
 * attributes, and every setText call reformats the text it is given.
 */
package com.milavel.medicine.view

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.milavel.medicine.R
import java.text.DecimalFormat

class PriceTextView : AppCompatTextView {

    private var startSize: Int = 0
    private var endSize: Int = 0
    private var hasCurrency: Boolean = false

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        if (null != attrs) {
            val array = context.obtainStyledAttributes(attrs, R.styleable.PriceTextView)
            startSize = array.getDimension(R.styleable.PriceTextView_startSize, 18f).toInt()
            endSize = array.getDimension(R.styleable.PriceTextView_endSize, 12f).toInt()
            hasCurrency = array.getBoolean(R.styleable.PriceTextView_hasCurrency, false)
            array.recycle()
            // setText already ran from the superclass constructor before these fields held their
            // attribute values, so the current text is set again to apply them.
            setText(text)
        }
    }

    override fun setText(text: CharSequence?, type: TextView.BufferType) {
        val textString = text ?: ""

        // The text must parse as a double: null or empty becomes 0.0, and any other non-numeric
        // text throws NumberFormatException.
        var str = formatDouble(if (textString.isEmpty()) 0.0 else textString.toString().toDouble())
        if (str == null) {
            str = ""
        }
        // integer part in startSize, currency sign and decimals in endSize
        val spanString: SpannableString
        if (this.hasCurrency) {
            spanString = SpannableString("¥ $str")
            if (str.contains(".")) {
                spanString.setSpan(AbsoluteSizeSpan(endSize), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                // Offsets are shifted by 2 for the "¥ " prefix. For "12.5", str is "12.50" and the
                // spans cover 0–2 for the sign, 2–4 for "12" and 4–7 for ".50".
                spanString.setSpan(AbsoluteSizeSpan(startSize), 2, str.indexOf(".") + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spanString.setSpan(AbsoluteSizeSpan(endSize), str.indexOf(".") + 2, str.length + 2,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        } else {
            spanString = SpannableString(str)
            if (str.contains(".")) {
                spanString.setSpan(AbsoluteSizeSpan(startSize), 0, str.indexOf("."), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spanString.setSpan(AbsoluteSizeSpan(endSize), str.indexOf("."), str.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        super.setText(spanString, type)
    }


    private fun formatDouble(dob: Double): String {
        val myformat = DecimalFormat()
        // At least one integer digit, exactly two decimals and no grouping: 3 becomes "3.00" and
        // 1234.567 becomes "1234.57".
        myformat.applyPattern("######0.00")
        return myformat.format(dob)
    }


}
