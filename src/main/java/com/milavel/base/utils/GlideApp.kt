package com.milavel.base.utils

import android.content.Context
import com.bumptech.glide.Glide

/**
 * What Glide's annotation processor would generate from GlideModule: the same entry point as Glide.
 */
object GlideApp {
    fun with(context: Context) = Glide.with(context)
}
