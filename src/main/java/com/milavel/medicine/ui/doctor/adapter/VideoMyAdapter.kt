/*
 * Binds DoctorArticle items to item_list_video rows, each with a video player and its poster, a
 * title, the author's avatar and name, and a comment count. The constructor fixes the base adapter
 * type at 2. Images load through GlideUtitls using mContext from BaseRecyclerAdapter.
 */
package com.milavel.medicine.ui.doctor.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.utils.StringUtils
import com.milavel.medicine.R
import com.milavel.medicine.ui.doctor.bean.DoctorArticle

import kotlinx.android.synthetic.main.item_list_video.view.*

class VideoMyAdapter(context: Context?) : BaseRecyclerAdapter<DoctorArticle>(context, 2) {
    override fun onCreateDefaultViewHolder(parent: ViewGroup?, type: Int): RecyclerView.ViewHolder {
        val view: View = mInflater.inflate(R.layout.item_list_video, parent, false)
        return ViewHolder(view)
    }

    override fun onBindDefaultViewHolder(holder: RecyclerView.ViewHolder?, item: DoctorArticle?, position: Int) {
        holder as ViewHolder
        // A null item leaves the recycled row showing whatever it was last bound to.
        if (item != null) {
            // The URL goes through StringUtils.getPhoto before setUp, and the player title is an
            // empty string.
            holder.itemView.video_view.setUp(StringUtils.getPhoto(item.video_url), "")
            val imageView = holder.itemView.video_view.posterImageView
            GlideUtitls.loadPhoto(mContext, imageView, item.pic, false)
            val img = holder.itemView.iv_cover
            // The same pic fills both the poster and iv_cover, but iv_cover is hidden just below.
            GlideUtitls.loadPhoto(mContext, img, item.pic, false)
            holder.itemView.tv_title.text=item.title
            // Visibility is set on every bind so that a recycled row always shows the player and
            // never the cover.
            holder.itemView.video_view.visibility=View.VISIBLE
            holder.itemView.iv_cover.visibility=View.GONE

            GlideUtitls.loadPhoto(mContext, holder.itemView.iv_portrait, item.doctor_headimg, false)
            holder.itemView.tv_author.text=item.doctor_name
            holder.itemView.tv_count.text=item.count_comment
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
 }
