/*
 * Same shape as HJzvd: each read of thumbImageView returns the posterImageView the player already
 * owns, and no new view is made.
 */
package com.milavel.base.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import cn.jzvd.JzvdStd

/** The article video player: the standard player, with its cover image as [thumbImageView]. */
class MyJzvdStd @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : JzvdStd(context, attrs) {
    val thumbImageView: ImageView get() = posterImageView
}
