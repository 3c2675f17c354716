/*
 * Shows SpecBean rows as four editable fields: original price, price, spec name and specs. Each
 * field is filled from the bean, and setEdit then registers a handler that writes the typed text
 * back into that same bean, so the adapter's items hold the user's current edits. Callers read the
 * results from the beans, not from the views.
 */
package com.milavel.medicine.ui.institution.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import androidx.recyclerview.widget.RecyclerView

import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.utils.setEdit
import com.milavel.base.utils.setTextInfo
import com.milavel.medicine.R
import com.milavel.medicine.ui.institution.bean.SpecBean

class GoodSpecAdapter(context: Context?) : BaseRecyclerAdapter<SpecBean>(context, 0) {
    override fun onCreateDefaultViewHolder(parent: ViewGroup?, type: Int): RecyclerView.ViewHolder {
        var view = LayoutInflater.from(mContext).inflate(R.layout.item_institution_good_spec, parent, false)
        return ViewHolder(view)
    }

    override fun onBindDefaultViewHolder(holder: RecyclerView.ViewHolder?, item: SpecBean?, position: Int) {
        val view = (holder as ViewHolder).itemView
        if (item != null) {
            // Each field is filled first and only then given its write-back handler; the same
            // pattern repeats for all four fields.
            view.findViewById<EditText>(R.id.etOldPrice).setTextInfo(item.original_price)
            view.findViewById<EditText>(R.id.etOldPrice).setEdit {
                // The text is stored as typed, with no number parsing or checks, so a price field
                // can hold any string.
                item.original_price = it.toString()
            }

            view.findViewById<EditText>(R.id.etPrice).setTextInfo(item.price)
            view.findViewById<EditText>(R.id.etPrice).setEdit {
                item.price = it.toString()
            }

            view.findViewById<EditText>(R.id.etSpec).setTextInfo(item.spec_name)
            view.findViewById<EditText>(R.id.etSpec).setEdit {
                item.spec_name = it.toString()
            }

            // etCount is paired with the specs field.
            view.findViewById<EditText>(R.id.etCount).setTextInfo(item.specs)
            view.findViewById<EditText>(R.id.etCount).setEdit {
                item.specs = it.toString()
            }
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
