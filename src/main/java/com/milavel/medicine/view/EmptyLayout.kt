package com.milavel.medicine.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.milavel.medicine.R

/**
 * A state view over an empty or failed list: setErrorType picks NETWORK_ERROR (1), NETWORK_LOADING
 * (2), NODATA (3) or HIDE_LAYOUT (4, gone). The action button shows only when setActionData has
 * given it a text.
 */
class EmptyLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val mMessage = TextView(context)
    private val mAction = Button(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        addView(mMessage)
        addView(mAction)
        mAction.visibility = View.GONE
    }

    fun setActionData(text: String) {
        mAction.text = text
        mAction.visibility = if (text.isEmpty()) View.GONE else View.VISIBLE
    }

    fun setActionListener(listener: View.OnClickListener) {
        mAction.setOnClickListener(listener)
    }

    fun setErrorType(type: Int) {
        visibility = View.VISIBLE
        when (type) {
            NETWORK_ERROR -> mMessage.setText(R.string.empty_error)
            NETWORK_LOADING -> mMessage.setText(R.string.empty_loading)
            NODATA -> mMessage.setText(R.string.empty_no_data)
            HIDE_LAYOUT -> visibility = View.GONE
        }
    }

    companion object {
        const val NETWORK_ERROR = 1
        const val NETWORK_LOADING = 2
        const val NODATA = 3
        const val HIDE_LAYOUT = 4
    }
}
