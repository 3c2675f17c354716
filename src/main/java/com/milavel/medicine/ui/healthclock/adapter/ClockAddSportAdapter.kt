/*
 * A RecyclerView adapter for choosing sports and entering a time for each. Each row shows a sport
 * name with a checked or unchecked icon, plus a time field. Tapping the name adds it to or removes
 * it from mSelectKey, then rebinds that row. Text typed in the time field is saved into mSelect
 * under the row's name. Callers read both collections after editing, so addAll must run first to
 * seed mSelect.
 */
package com.milavel.medicine.ui.healthclock.adapter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.medicine.R

class ClockAddSportAdapter(context: Context) : BaseRecyclerAdapter<String>(context, 0) {
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Maps each name passed to addAll to its typed time, keeping insertion order. Entries start as
     * "" and are never removed, so unselected sports keep whatever was typed.
     */
    val mSelect: MutableMap<String, String> = LinkedHashMap()
    /**
     * Names ticked by the user, kept in the order they were ticked. Matching is by string value,
     * so duplicate names in the data toggle together.
     */
    val mSelectKey: MutableList<String> = ArrayList()

    /**
     * Re-adding a name that is already present resets its stored time to "". A null list seeds
     * nothing.
     */
    override fun addAll(data: MutableList<String>?) {
        super.addAll(data)
        data?.forEach {
            mSelect[it] = ""
        }
    }

    override fun onCreateDefaultViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = mInflater.inflate(R.layout.item_clock_add_sport_list_layout, parent, false)
        return ViewHolder(view)
    }

    override fun onBindDefaultViewHolder(holder: RecyclerView.ViewHolder, item: String?, position: Int) {
        holder as ViewHolder
        item?.let {
            holder.itemView.findViewById<TextView>(R.id.nameTv).text = it
            if (mSelectKey.contains(it)) {
                holder.itemView.findViewById<TextView>(R.id.nameTv).setCompoundDrawablesWithIntrinsicBounds(mContext.resources.getDrawable(R.mipmap.icon_rect_checked), null, null, null)
            } else {
                holder.itemView.findViewById<TextView>(R.id.nameTv).setCompoundDrawablesWithIntrinsicBounds(mContext.resources.getDrawable(R.mipmap.icon_rect_normar), null, null, null)
            }
            holder.itemView.findViewById<TextView>(R.id.nameTv).setOnClickListener {
                if (mSelectKey.contains(item)) {
                    mSelectKey.remove(item)
                } else {
                    mSelectKey.add(item)
                }
                // Redraws only the tapped row, using the position captured when this row was
                // bound.
                notifyItemChanged(position)
            }
            // The tag is set before setText, so listeners attached while this view showed another
            // item see a different tag and skip the write.
            holder.itemView.findViewById<EditText>(R.id.timeEdt).tag = it
            holder.itemView.findViewById<EditText>(R.id.timeEdt).setText(mSelect[it])
            holder.itemView.findViewById<EditText>(R.id.timeEdt).addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // only store the text if the recycled view still shows this item
                    if (holder.itemView.findViewById<EditText>(R.id.timeEdt).tag == it) {
                        mSelect[it] = s.toString()
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

            })
        }
    }


}
