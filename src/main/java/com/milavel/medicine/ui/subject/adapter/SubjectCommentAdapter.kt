/*
 * Binds comment rows for a subject. Each row shows an avatar, a nickname, a relative time, the
 * comment text and a reply-count label when num is positive. Its child comments go to a
 * SubjectCommentChildItemsLayout together with the callback and the parent comment's id.
 * onCreateDefaultViewHolder inflates one row layout for every item, and onBindDefaultViewHolder
 * fills it by looking views up on each bind. The label comes from freshLocal, which builds the
 * label texts and calls addItem to inflate one round button per text into the flexbox.
 */
package com.milavel.medicine.ui.subject.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexboxLayout
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.utils.StringUtils
import com.milavel.base.utils.TDevice
import com.milavel.medicine.R
import com.milavel.medicine.ui.subject.activity.CommentCallback
import com.milavel.medicine.ui.subject.bean.SubjectCommentBean
import com.milavel.medicine.view.SubjectCommentChildItemsLayout

import de.hdodenhof.circleimageview.CircleImageView

class SubjectCommentAdapter constructor(
    context: Context?,
    type: Int,
    callback: CommentCallback?
) : BaseRecyclerAdapter<SubjectCommentBean>(context, type) {


    /**
     * Stored once and passed to the child layout on every bind, so all nested rows report through
     * the same callback.
     */
    private var mCallback: CommentCallback? = callback

    override fun onCreateDefaultViewHolder(parent: ViewGroup?, type: Int): RecyclerView.ViewHolder {
        return ViewHolder(
            mInflater.inflate(R.layout.item_list_subject_comment, parent, false)
        )
    }

    override fun onBindDefaultViewHolder(
        holder: RecyclerView.ViewHolder?,
        item: SubjectCommentBean?,
        position: Int
    ) {
        holder as ViewHolder
        // Child views are cleared before the null check, so a recycled row never keeps the
        // previous item's replies, and a null item leaves the area empty.
        holder.itemView.findViewById<SubjectCommentChildItemsLayout>(R.id.child_view).removeAllViews()
        item?.let {
            GlideUtitls.loadPhoto(
                mContext,
                holder.itemView.findViewById<CircleImageView>(R.id.iv_portrait),
                it.pic, false
            )
            holder.itemView.findViewById<TextView>(R.id.tv_nick).text = it.name
            // If converting add_time to a date or formatting it throws, the exception is dropped
            // and tv_time keeps whatever text it had before.
            try {
                holder.itemView.findViewById<TextView>(R.id.tv_time).text =
                    StringUtils.formatSomeAgo(
                        StringUtils.stampToDate3(
                            it.add_time

                        )
                    );
            } catch (e: Exception) {

            }
            holder.itemView.findViewById<TextView>(R.id.tv_answer).text = it.content
            // Example: num 3 makes the flexbox visible with one label reading "3" plus the reply
            // suffix from the format string.
            if (it.num > 0) {
                holder.itemView.findViewById<FlexboxLayout>(R.id.flex_label).visibility = View.VISIBLE
                freshLocal(holder.itemView.findViewById<FlexboxLayout>(R.id.flex_label), it.num)
            } else {
                // Labels are removed as well as hidden, so the flexbox holds no leftover label
                // from an earlier item in this row.
                holder.itemView.findViewById<FlexboxLayout>(R.id.flex_label).removeAllViews()
                holder.itemView.findViewById<FlexboxLayout>(R.id.flex_label).visibility = View.GONE
            }
            // The parent id goes with the children and the callback, so actions inside the child
            // layout can be tied to this comment.
            holder.itemView.findViewById<SubjectCommentChildItemsLayout>(R.id.child_view).setDatas(it.childComments, mCallback, it.id)
        }
    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


    /**
     * The inflated root is cast to QMUIRoundButton, so item_list_answer_label must have that
     * button as its root or this throws ClassCastException. The same params object is reused for
     * every label added.
     */
    fun addItem(flexboxLayout: FlexboxLayout, value: String, params: ViewGroup.LayoutParams) {
        val view =
            LayoutInflater.from(mContext).inflate(R.layout.item_list_answer_label, null, false)
        (view as QMUIRoundButton).text = value
        flexboxLayout.addView(view, params)

    }


    /**
     * Builds a single-entry list and clears the flexbox first, so binding a row again never stacks
     * labels. The margins are top 5dp, right 10dp and bottom 5dp, converted to pixels for this
     * device.
     */
    fun freshLocal(view: FlexboxLayout, count: Int) {
        val list = listOf(String.format("%s回复", count))
        view.removeAllViews()
        val lps = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        lps.setMargins(
            0,
            TDevice.dipToPx(mContext.resources, 5f),
            TDevice.dipToPx(mContext.resources, 10f),
            TDevice.dipToPx(mContext.resources, 5f),
        )
        for (s in list) {
            addItem(view, s, lps)
        }
    }

}
