/*
 * Fills each row of a doctor list from a DoctorBean: portrait, name, affiliation text, speciality,
 * consultation prices and a follow button. When the public name field is non-empty, every
 * occurrence of it in the speciality text is tinted, using start offsets from
 * getChildIndexFromString. Taps on the follow button are only passed to the Callback with the bean
 * and its position. The button's look comes from isAttention on each bind, so it changes only when
 * the row is bound again.
 */
package com.milavel.medicine.ui.doctor.adapter

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.utils.BitmapUtils
import com.milavel.base.utils.GlideUtitls
import com.milavel.medicine.R
import com.milavel.medicine.ui.doctor.bean.DoctorBean

import de.hdodenhof.circleimageview.CircleImageView

class DocotrAdapter(
    context: Context?,
    type: Int,
    callback: Callback
) : BaseRecyclerAdapter<DoctorBean>(context, type) {

    /**
     * Held as nullable even though the constructor requires a non-null Callback, so the click
     * lambda reaches it through a safe call.
     */
    private var mCallback: Callback? = callback

    /**
     * Text to highlight inside each speciality; an empty string turns highlighting off and shows
     * the plain speciality. A new value affects rows only when they are bound again.
     */
    var name: String = ""


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * 创建默认样式的ViewHolder
     */
    override fun onCreateDefaultViewHolder(
        parent: ViewGroup?,
        type: Int
    ): RecyclerView.ViewHolder {
        val view: View? = mInflater.inflate(R.layout.item_list_doctor, parent, false)
        return ViewHolder(view!!)
    }

    /**
     * 渲染默认样式的ViewHolder
     */
    override fun onBindDefaultViewHolder(
        holder: RecyclerView.ViewHolder?,
        item: DoctorBean?,
        position: Int
    ) {
        val viewHolder: ViewHolder = holder as ViewHolder
        item?.let {
            GlideUtitls.loadPhoto(
                mContext,
                viewHolder.itemView.findViewById(R.id.iv_portrait) as CircleImageView,
                it.pic,
                false
            )
            viewHolder.itemView.findViewById<TextView>(R.id.tv_nick).setText(it.username)
            viewHolder.itemView.findViewById<TextView>(R.id.tv_belong).setText(it.abbreviation)
            // Example: speciality "abcab" with name "ab" gives offsets 0 and 3, so spans cover
            // 0..2 and 3..5 and both occurrences are coloured.
            if (name.isNotEmpty()) {
                var style = SpannableStringBuilder(it.speciality)
                var list = getChildIndexFromString(it.speciality, name)
                if (list.isNotEmpty()) {
                    for (int in list) {
                        // A new span object is made for each match. SPAN_EXCLUSIVE_EXCLUSIVE keeps
                        // text inserted at either edge outside the colour.
                        style.setSpan(
                            ForegroundColorSpan(
                                ContextCompat.getColor(
                                    mContext,
                                    R.color.blue_4DD4C5
                                )
                            ),
                            int,
                            int + name.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                }
                viewHolder.itemView.findViewById<TextView>(R.id.tv_goodat).setText(style)
            } else {
                viewHolder.itemView.findViewById<TextView>(R.id.tv_goodat).setText(it.speciality)
            }
            // Applied on every bind, because a recycled row would otherwise keep the previous
            // doctor's button state.
            handleFocus(it.isAttention, viewHolder.itemView.findViewById(R.id.bt_focus))
            // A zero or negative monthly fee hides the adviser line. The else branch must set
            // VISIBLE again because a recycled row may have been hidden. %s formats the number
            // with its own toString, so 99.0 shows as ¥99.0.
            if (it.monthly_card <= 0.0) {
                viewHolder.itemView.findViewById<TextView>(R.id.tv_counselor).visibility =
                    View.GONE
            } else {
                viewHolder.itemView.findViewById<TextView>(R.id.tv_counselor).visibility =
                    View.VISIBLE
                viewHolder.itemView.findViewById<TextView>(R.id.tv_counselor)
                    .setText(String.format("医疗顾问 ¥%s/月", it.monthly_card))
            }
            viewHolder.itemView.findViewById<TextView>(R.id.tv_pic)
                .setText(String.format("图文咨询 ¥%s", it.prices))
            viewHolder.itemView.findViewById<TextView>(R.id.tv_phone)
                .setText(String.format("电话咨询 ¥%s", it.voice_price))
            viewHolder.itemView.findViewById<TextView>(R.id.tv_video)
                .setText(String.format("视频问诊 ¥%s", it.inquiry_money))

            // Each bind replaces the old listener. The new one captures this bean and the position
            // at bind time, not a position looked up at click time.
            viewHolder.itemView.findViewById<QMUIRoundButton>(R.id.bt_focus)
                .setOnClickListener { _ ->
                    mCallback?.focus(it, position)
                }
        }
    }

    /**
     * The string "1" means followed and shows 已关注 on grey; any other value, including empty, shows
     * "+ 关注" on yellow. Every colour argument gets the same value, so the colour does not vary by
     * button state. The existing background drawable is changed in place and then set back on the
     * button.
     */
    private fun handleFocus(is_attention: String, button: QMUIRoundButton) {
        var qmuiRoundButtonDrawable = button.background as QMUIRoundButtonDrawable
        if ("1" == is_attention) {
            button.text = "已关注"
            qmuiRoundButtonDrawable.setBgData(
                BitmapUtils.createColorStateList(
                    Color.parseColor("#E4E4E4"),
                    Color.parseColor("#E4E4E4"),
                    Color.parseColor("#E4E4E4"),
                    Color.parseColor("#E4E4E4")
                )
            )
        } else {
            button.text = "+ 关注"
            qmuiRoundButtonDrawable.setBgData(
                BitmapUtils.createColorStateList(
                    Color.parseColor("#F6C654"),
                    Color.parseColor("#F6C654"),
                    Color.parseColor("#F6C654"),
                    Color.parseColor("#F6C654")
                )
            )
        }
        button.background = qmuiRoundButtonDrawable
    }

    interface Callback {
        fun focus(doctor: DoctorBean, pos: Int)
    }

    /**
     * Returns the start offset of each non-overlapping occurrence, scanning left to right. After a
     * hit, start jumps past the match: "abab" with "ab" finds 0, moves start to 2, finds 2, moves
     * start to 4 and stops, giving [0, 2]. The only caller passes a non-empty childString, so
     * start always grows and the loop ends.
     */
    private fun getChildIndexFromString(parentString: String, childString: String): List<Int> {
        var start = 0
        var indexList = ArrayList<Int>()
        while (parentString.indexOf(childString, start) != -1) {
            var index = parentString.indexOf(childString, start, true)
            indexList.add(index)
            start = index + childString.length
        }
        return indexList
    }
}
