/*
 * Shows an empty-state panel: the constructor inflates layout_no_data into this FrameLayout, and
 * the two setters fill its text and image, each returning the view so calls can be chained.
 */
package com.milavel.medicine.view

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.milavel.medicine.R

class NoDataView : FrameLayout {

    var imageView: ImageView? = null
    var textView: TextView? = null

    constructor(context: Context) : super(context) {
        val rootView = LayoutInflater.from(context).inflate(R.layout.layout_no_data, null)
        addView(rootView)
    }


    fun setText(str: String): NoDataView {
        // The child view is looked up on first use and cached in the field, so later calls reuse
        // it.
        if (textView == null) {
            textView = this.findViewById(R.id.noDataTv)
        }
        textView?.let {
            it.text = str
        }
        return this
    }

    fun setImageResource(resourceId: Int): NoDataView {

        if (imageView == null) {
            imageView = this.findViewById(R.id.noDataImg)
        }
        imageView?.let {
            it.setImageResource(resourceId)
        }
        return this
    }


}
