package com.milavel.base.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import cn.jzvd.JzvdStd

/** The case-study video player: full screen turns the video landscape; [thumbImageView] shows the cover. */
class HJzvd @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : JzvdStd(context, attrs) {
    val thumbImageView: ImageView get() = posterImageView

    override fun gotoFullscreen() {
        FULLSCREEN_ORIENTATION = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        super.gotoFullscreen()
    }
}
