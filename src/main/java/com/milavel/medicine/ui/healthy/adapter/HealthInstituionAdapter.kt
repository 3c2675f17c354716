/*
 * Lists health institutions, each with a round portrait from door_photos and a name, and can place
 * a caller-supplied view above them. setHeaderView registers a callback with the base adapter, and
 * that callback's header holder simply wraps the given view.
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
import com.milavel.medicine.ui.healthy.bean.HealthInstitution
import de.hdodenhof.circleimageview.CircleImageView

class HealthInstituionAdapter(context: Context?, type: Int) :
    BaseRecyclerAdapter<HealthInstitution>(context, type) {
    override fun onBindDefaultViewHolder(
        holder: RecyclerView.ViewHolder,
        item: HealthInstitution?,
        position: Int
    ) {
        var itemHolder: ViewHolder = holder as ViewHolder
        // Null items skip binding, which leaves a recycled row's earlier portrait and name in
        // place.
        if (item != null) {
            GlideUtitls.loadPhoto(
                mContext,
                itemHolder.itemView.findViewById<CircleImageView>(R.id.iv_portrait),
                item.door_photos,
                false
            )
            itemHolder.itemView.findViewById<TextView>(R.id.tv_name).setText(item?.name)
        }
    }

    /**
     * Rows inflate item_list_health_institution without attaching, and RecyclerView adds them
     * itself.
     */
    override fun onCreateDefaultViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder {
        return ViewHolder(
            mInflater!!.inflate(
                R.layout.item_list_health_institution,
                parent,
                false
            )
        )
    }

    /** Shows view above the institutions (the base draws a header only in a header mode). */
    fun setHeaderView(view: View) {
        setOnLoadingHeaderCallBack(object : OnLoadingHeaderCallBack {
            // Each call wraps the same view instance rather than inflating a new one.
            override fun onCreateHeaderHolder(parent: ViewGroup?): RecyclerView.ViewHolder = ViewHolder(view)
            // Nothing is rebound here; the header shows whatever the passed view already holds.
            override fun onBindHeaderHolder(holder: RecyclerView.ViewHolder?, position: Int) {}
        })
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
