/*
 * Fills list rows with HealthyBean entries, showing each one's picture, username and speciality.
 * The base adapter calls onCreateDefaultViewHolder to inflate a row and onBindDefaultViewHolder to
 * fill it. Views are looked up by id on every bind, because ViewHolder keeps no references.
 */
package com.milavel.medicine.ui.healthy.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.utils.GlideUtitls
import com.milavel.medicine.R
import com.milavel.medicine.ui.healthy.bean.HealthyBean
import de.hdodenhof.circleimageview.CircleImageView

class HealthyManageAdapter(context: Context?, type: Int) : BaseRecyclerAdapter<HealthyBean>(context, type) {
    private var mIndex = 0

    /**
     * Stores the index and rebinds every row through notifyDataSetChanged.
     */
    fun setIndex(index: Int) {
        mIndex = index
        notifyDataSetChanged()
    }

    override fun onCreateDefaultViewHolder(parent: ViewGroup?, type: Int): RecyclerView.ViewHolder {
        // Passing parent with attachToRoot false keeps the layout's params, and RecyclerView
        // itself adds the row.
        val v = mInflater.inflate(R.layout.item_list_healthy_manage, parent, false)
        return ViewHolder(v)
    }

    override fun onBindDefaultViewHolder(holder: RecyclerView.ViewHolder?, item: HealthyBean?, position: Int) {
        val viewHolder = holder as ViewHolder
        // On a null item the row is left as it was, so a recycled row keeps its earlier content.
        if (item != null) {
            GlideUtitls.loadPhoto(
                mContext,
                viewHolder.itemView.findViewById<CircleImageView>(R.id.iv_portrait),
                item.pic,
                false
            )
            viewHolder.itemView.findViewById<TextView>(R.id.tv_name).setText(item.username)
            viewHolder.itemView.findViewById<TextView>(R.id.tv_good_at).setText(item.speciality)
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
