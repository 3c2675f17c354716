package com.milavel.base.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import cn.jzvd.JzvdStd

/** The article video player: a standard player whose [thumbImageView] shows the cover, again when the video ends. */
class MyJzvdStd @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : JzvdStd(context, attrs) {
    val thumbImageView: ImageView get() = posterImageView

    override fun onStateAutoComplete() {
        super.onStateAutoComplete()
        posterImageView.visibility = VISIBLE
    }
}
