package com.milavel.medicine.view

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.milavel.medicine.ui.subject.activity.CommentCallback
import com.milavel.medicine.ui.subject.bean.SubjectCommentBean

/**
 * The replies under an article or video comment, one line each ("name 回复 byname：content");
 * a tap on a reply asks the host to answer it (parent comment id, reply id).
 */
class SubjectCommentChildItemsLayout @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        orientation = VERTICAL
    }

    fun setDatas(datas: List<SubjectCommentBean.ChildBean>?, callback: CommentCallback?, pid: String) {
        removeAllViews()
        if (datas.isNullOrEmpty()) return
        val pad = (4 * resources.displayMetrics.density).toInt()
        datas.forEach { child ->
            addView(TextView(context).apply {
                setPadding(0, pad, 0, pad)
                textSize = 13f
                setTextColor(Color.parseColor("#333333"))
                text = childLine(child.name, child.byname, child.content)
                setOnClickListener { callback?.callback(pid, child.id) }
            })
        }
    }

    companion object {
        internal fun childLine(name: String?, byname: String?, content: String?): CharSequence {
            val nameColor = Color.parseColor("#4DD4C5")
            val sb = SpannableStringBuilder()
            fun appendName(s: String) {
                val start = sb.length
                sb.append(s)
                sb.setSpan(ForegroundColorSpan(nameColor), start, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            appendName(name ?: "")
            if (!byname.isNullOrEmpty()) {
                sb.append(" 回复 ")
                appendName(byname)
            }
            sb.append("：").append(content ?: "")
            return sb
        }
    }
}
