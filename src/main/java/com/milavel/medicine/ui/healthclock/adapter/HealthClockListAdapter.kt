/*
 * Binds health check-in records to list rows. Each row shows the user's avatar, name and
 * dietician, the check-in time, and an optional streak line. It also shows a reading formatted by
 * record type, the note text, zero, one or many photos, and the sport entries. Every branch sets
 * visibility on the views it affects, because holders are recycled and would otherwise keep the
 * previous record's state. setMType should be called before binding, since mType changes only the
 * streak text.
 */
package com.milavel.medicine.ui.healthclock.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.bean.ImgBean
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.utils.StringUtils
import com.milavel.base.view.PicturesLayout
import com.milavel.medicine.R
import com.milavel.medicine.ui.healthclock.bean.HealthClockListBean

class HealthClockListAdapter(context: Context) : BaseRecyclerAdapter<HealthClockListBean>(context, 2) {
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * "0" hides the relation prefix. Any other value adds the record's relation before the streak
     * count.
     */
    private var mType: String = "0"
    /**
     * Returns the adapter so it can be chained after construction.
     */
    fun setMType(type: String): HealthClockListAdapter {
        mType = type
        return this
    }

    override fun onCreateDefaultViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = mInflater.inflate(R.layout.item_health_clock_list_layout, parent, false)
        return ViewHolder(view)
    }

    override fun onBindDefaultViewHolder(holder: RecyclerView.ViewHolder, item: HealthClockListBean?, position: Int) {
        holder as ViewHolder
        item?.let {
            GlideUtitls.loadPhoto(mContext, holder.itemView.findViewById(R.id.headImg), StringUtils.getPhoto(it.user_pic), false)
            holder.itemView.findViewById<TextView>(R.id.name).text = it.name
            holder.itemView.findViewById<TextView>(R.id.dietician).text = "专属营养师：${it.username}"
            // clock_time must be a numeric string; toLong throws on anything else, including an
            // empty string.
            holder.itemView.findViewById<TextView>(R.id.dateTime).text = StringUtils.stampToDate3(it.clock_time.toLong())
            var other = ""
            // Example: mType "1" with relation "R" and days "5" gives "R | 已坚持5天". With mType "0"
            // it gives just "已坚持5天".
            if (mType != "0" && it.relation.isNotEmpty()) {
                other = "${it.relation} | "
            }
            // The isNotEmpty check stops toInt from throwing on an empty string, but a non-numeric
            // value still throws. Zero or negative days hide the line.
            if (it.days.isNotEmpty() && it.days.toInt() > 0) {
                holder.itemView.findViewById<TextView>(R.id.dayNum).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.dayNum).text = "${other}已坚持${it.days}天"
            } else {
                // INVISIBLE rather than GONE keeps the row's layout space when there is no streak.
                holder.itemView.findViewById<TextView>(R.id.dayNum).visibility = View.INVISIBLE
            }
            holder.itemView.findViewById<TextView>(R.id.stateContentStart).text = it.time_interval
            // For example, type "1" with num1 120 and num2 80 gives "收缩压:120mmHg 舒张压:80mmHg". Type
            // "3" and unknown types clear the text.
            holder.itemView.findViewById<TextView>(R.id.stateContentEnd).text =
                when (it.type) {
                    "1" -> {
                        "收缩压:${it.num1}mmHg 舒张压:${it.num2}mmHg"
                    }
                    "2" -> {
                        "血糖:${it.num1}mmol/L"
                    }
                    "3" -> {
                        ""
                    }
                    "4" -> {
                        "体重:${it.num1}Kg 体脂:${it.num2}%"
                    }
                    else -> ""
                }
            holder.itemView.findViewById<TextView>(R.id.content).text = it.cont
            // The corner radius is reset on every bind, before any images are set.
            holder.itemView.findViewById<PicturesLayout>(R.id.pictureView).setRadiusValue(0)
            // Exactly one photo goes in the single ImageView, and two or more go in the grid. Each
            // branch hides the other view.
            if (it.pic.isEmpty()) {
                holder.itemView.findViewById<ImageView>(R.id.contentImg).visibility = View.GONE
                holder.itemView.findViewById<PicturesLayout>(R.id.pictureView).visibility = View.GONE
            } else if (it.pic.size == 1) {
                holder.itemView.findViewById<ImageView>(R.id.contentImg).visibility = View.VISIBLE
                holder.itemView.findViewById<PicturesLayout>(R.id.pictureView).visibility = View.GONE
                GlideUtitls.loadPhoto(mContext, holder.itemView.findViewById(R.id.contentImg), StringUtils.getPhoto(it.pic[0]), false)
            } else {
                holder.itemView.findViewById<ImageView>(R.id.contentImg).visibility = View.GONE
                holder.itemView.findViewById<PicturesLayout>(R.id.pictureView).visibility = View.VISIBLE
                val picUrls: MutableList<ImgBean> = ArrayList()
                it.pic.forEach { url ->
                    picUrls.add(ImgBean(StringUtils.getPhoto(url)))
                }
                holder.itemView.findViewById<PicturesLayout>(R.id.pictureView).setImage(picUrls.toTypedArray())
            }
            if (it.motion.isEmpty()) {
                holder.itemView.findViewById<Group>(R.id.sportGroup).visibility = View.GONE
            } else {
                holder.itemView.findViewById<Group>(R.id.sportGroup).visibility = View.VISIBLE
                val stringBuilder = StringBuilder()
                // Joins the entries one per line, each followed by 分钟. For example, ["a", "b"]
                // gives "a分钟\nb分钟" with no trailing newline.
                for (i in 0 until it.motion.size) {
                    if (i != 0) {
                        stringBuilder.append("\n")
                    }
                    stringBuilder.append("${it.motion[i]}分钟")
                }
                holder.itemView.findViewById<TextView>(R.id.sportContent).text = stringBuilder.toString()
            }
        }

    }
}
