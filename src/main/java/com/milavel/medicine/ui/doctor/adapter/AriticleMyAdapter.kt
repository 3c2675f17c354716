/*
 * Binds a list of DoctorArticle entries into item_list_d_my_article rows, showing title, picture,
 * view and comment counts, a relative time and a row of label chips. The base adapter calls
 * onBindDefaultViewHolder for each row; it looks up each child view by id on every bind and passes
 * the label list to freshLocal, which clears the flexbox and adds one chip per kept label through
 * addItem.
 */
package com.milavel.medicine.ui.doctor.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexboxLayout
import com.makeramen.roundedimageview.RoundedImageView
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.utils.StringUtils
import com.milavel.base.utils.TDevice
import com.milavel.medicine.R
import com.milavel.medicine.ui.doctor.bean.DoctorArticle
import com.milavel.medicine.ui.qa.bean.QALabel

class AriticleMyAdapter(context: Context?) : BaseRecyclerAdapter<DoctorArticle>(context, 2) {

    override fun onCreateDefaultViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        val view = mInflater.inflate(R.layout.item_list_d_my_article, parent, false)
        return ViewHolder(view)
    }

    override fun onBindDefaultViewHolder(holder: RecyclerView.ViewHolder?, entity: DoctorArticle?, position: Int) {
        val viewHolder = holder as ViewHolder
        // A null entity sets nothing, so the recycled row keeps whatever its previous item showed.
        if (entity != null) {
            entity.run {

                // Both branches set visibility because rows are recycled; a GIF badge left on from
                // an earlier item would otherwise stay on a non-GIF row. The match is
                // case-sensitive, so a name ending in ".GIF" hides the badge.
                if(this.pic.endsWith(".gif")){
                    viewHolder.itemView.findViewById<ImageView>(R.id.iv_is_gif).visibility = View.VISIBLE
                }else{
                    viewHolder.itemView.findViewById<ImageView>(R.id.iv_is_gif).visibility = View.GONE
                }

                viewHolder.itemView.findViewById<TextView>(R.id.tv_title).text = this.title
                GlideUtitls.loadPhoto(mContext, viewHolder.itemView.findViewById<RoundedImageView>(R.id.iv_item), pic, false)
                viewHolder.itemView.findViewById<TextView>(R.id.tv_scan).text = click_num
                viewHolder.itemView.findViewById<TextView>(R.id.tv_comment).text = count_comment
                viewHolder.itemView.findViewById<TextView>(R.id.tv_time).text = StringUtils.stampToDateAgo(add_time)
                freshLocal(viewHolder.itemView.findViewById<FlexboxLayout>(R.id.flex_type), label)
            }
        }

    }

    fun freshLocal(view: FlexboxLayout, list: List<QALabel>) {

        // Clearing first stops chips from a recycled row's earlier item from piling up.
        view.removeAllViews()
        val youLabels = mutableListOf<QALabel>()
        // More than four labels keeps only the first three, since the subList end is exclusive: 5
        // labels show 3, while exactly 4 labels show all 4.
        if (list.size > 4) {
            val subList = list.subList(0, 3)
            youLabels.addAll(subList)
        } else {
            youLabels.addAll(list)
        }

        // One params object, with margins of 0 left, 5dp top, 10dp right and 5dp bottom, is passed
        // to every chip added below.
        val params = ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT)
        params.setMargins(
                0,
                TDevice.dipToPx(mContext.resources, 5f),
                TDevice.dipToPx(mContext.resources, 10f),
                TDevice.dipToPx(mContext.resources, 5f)
        )

        youLabels.forEach { label ->

            addItem(view, label.name, params)

        }

    }

    fun addItem(flexboxLayout: FlexboxLayout, value: String, params: ViewGroup.LayoutParams) {
        // Inflated without a parent, so the layout's root must be a QMUIRoundButton or the cast
        // throws.
        val inflate = LayoutInflater.from(mContext).inflate(R.layout.item_list_d_qa_label, null, false)
        val tv = (inflate as QMUIRoundButton)
        tv.text = value
        flexboxLayout.addView(tv, params)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
