/*
 * Fills each row of a doctor search result list from a DoctorBean: portrait, name, a
 * "hospital-department" line, a score text with a star rating, and the follow button's look.
 * Unlike the doctor list adapter, it sets no click listener and shows no prices. A grade of zero
 * is replaced by 10 in the bean itself before display, so the change stays in the list data.
 */
package com.milavel.medicine.ui.doctor.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.RatingBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.utils.BitmapUtils
import com.milavel.base.utils.GlideUtitls
import com.milavel.medicine.R
import com.milavel.medicine.ui.doctor.bean.DoctorBean

import de.hdodenhof.circleimageview.CircleImageView

class DocotrSearchAdapter(
    context: Context?,
    type: Int
) : BaseRecyclerAdapter<DoctorBean>(context, type) {

    private var mIndex: Int = 0

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * 创建默认样式的ViewHolder
     */
    override fun onCreateDefaultViewHolder(
        parent: ViewGroup?,
        type: Int
    ): RecyclerView.ViewHolder {
        val view: View? = mInflater.inflate(R.layout.item_list_doctor_search, parent, false)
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
            // Example: hospital "A" and department "B" show as "A-B".
            viewHolder.itemView.findViewById<TextView>(R.id.tv_belong)
                .setText(String.format("%s-%s", it.hospital_name, it.department_name))
            // Writes into the bean, so later binds of the same item already see 10, and the score
            // text reads "10.0分".
            if (0.0f == it.grade) {
                it.grade = 10.0f
            }
            viewHolder.itemView.findViewById<TextView>(R.id.tv_score)
                .setText(String.format("%s分", it.grade))
            // The rating is half the grade: a grade of 10 gives 5.0 and a grade of 8.6 gives 4.3.
            viewHolder.itemView.findViewById<RatingBar>(R.id.rating_bar).rating = 0.5f * it.grade
            // Reapplied on each bind so a recycled row does not keep another doctor's followed
            // state.
            handleFocus(it.isAttention, viewHolder.itemView.findViewById(R.id.bt_focus))
        }
    }

    /**
     * Same mapping as in the list adapter: "1" gives the grey 已关注 look, and anything else gives
     * the yellow "+ 关注" look. Only the label and background colour are set here; nothing responds
     * to taps.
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

}
