/*
 * Rebuilds all of its rows on each setDatas call, with one TextView per child in a fixed size and
 * colour and 4 dp of vertical padding.
 */
package com.milavel.medicine.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.milavel.medicine.ui.qa.activity.Callback
import com.milavel.medicine.ui.qa.bean.AnswerBean

/**
 * The follow-up questions and replies under an answer, one line each ("name：content"); with a
 * host callback, a tap on a line asks the host to follow up on the answer.
 */
class AnswerCommentChildItemsLayout @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        orientation = VERTICAL
    }

    fun setDatas(datas: List<AnswerBean.ChildBean>?, callback: Callback?, pid: String) {
        // Clearing first keeps rows from piling up when a recycled item is bound again; null or
        // empty data leaves the layout empty.
        removeAllViews()
        if (datas.isNullOrEmpty()) return
        // 4 dp in pixels: at density 3 this is 12.
        val pad = (4 * resources.displayMetrics.density).toInt()
        datas.forEach { child ->
            addView(TextView(context).apply {
                setPadding(0, pad, 0, pad)
                textSize = 13f
                setTextColor(Color.parseColor("#333333"))
                text = SubjectCommentChildItemsLayout.childLine(child.name, null, child.content)
                // Every line sends the same pid, the one given to setDatas, not an id of its own
                // child.
                if (callback != null) setOnClickListener { callback.appendAsk(pid) }
            })
        }
    }
}
