package com.milavel.base.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.milavel.base.media.SelectImageActivity
import com.milavel.base.media.config.SelectOptions
import java.io.File

/**
 * Picture loading with Glide, and picking pictures from the device.
 */
object GlideUtitls {
    private val PLACEHOLDER = Color.parseColor("#F2F2F2")
    private val HEAD_PLACEHOLDER = Color.parseColor("#DDDDDD")

    /**
     * Loads [url] into [view]: a local file path as it is, a server path made absolute with
     * StringUtils.getPhoto. [isHead] marks a portrait, shown on a darker placeholder; an empty url
     * leaves the placeholder.
     */
    fun loadPhoto(context: Context?, view: ImageView?, url: String?, isHead: Boolean = false) {
        load(context, view, source(url), RequestOptions().placeholder(placeholder(isHead)).error(placeholder(isHead)).centerCrop())
    }

    /** Loads [url] cropped to the view with corners rounded by [radius] dp. */
    fun loadPhoto(context: Context?, view: ImageView?, url: String?, radius: Int) {
        val px = TDevice.dipToPx(view?.resources ?: context?.resources, radius.toFloat()).coerceAtLeast(1)
        load(context, view, source(url), RequestOptions().placeholder(placeholder(false)).error(placeholder(false)).transform(CenterCrop(), RoundedCorners(px)))
    }

    /** Loads a drawable resource, such as a default portrait. */
    fun loadPhoto(context: Context?, view: ImageView?, resId: Int, isHead: Boolean = false) {
        load(context, view, resId, RequestOptions().placeholder(placeholder(isHead)).centerCrop())
    }

    /** Like loadPhoto, for a field holding several "|"-separated pictures: loads the first one. */
    fun loadPhoto_(context: Context?, view: ImageView?, url: String?, isHead: Boolean = false) {
        loadPhoto(context, view, url?.split("|")?.firstOrNull { it.isNotBlank() }, isHead)
    }

    /**
     * Lets the user pick up to [count] pictures from the device (see SelectImageActivity);
     * [callback] receives their local paths, an empty list when nothing was picked.
     */
    fun selectImg(activity: Activity, count: Int, selected: List<String>?, callback: (List<String>) -> Unit) {
        SelectImageActivity.show(activity, SelectOptions.Builder().setSelectCount(count).setHasCam(true)
            .setSelectedImages(selected).setCallback { callback(it.toList()) }.build())
    }

    /** What Glide should load for [url]: an existing local file, or the absolute server URL. */
    fun source(url: String?): Any? {
        if (url.isNullOrBlank()) return null
        if (url.startsWith("/")) File(url).let { if (it.exists()) return it }
        return StringUtils.getPhoto(url)
    }

    private fun placeholder(isHead: Boolean) = ColorDrawable(if (isHead) HEAD_PLACEHOLDER else PLACEHOLDER)

    private fun load(context: Context?, view: ImageView?, model: Any?, options: RequestOptions) {
        view ?: return
        val ctx = context ?: view.context
        if (isDestroyed(ctx)) return
        Glide.with(ctx).load(model).apply(options).into(view)
    }

    private fun isDestroyed(context: Context): Boolean {
        var c: Context? = context
        while (c is ContextWrapper && c !is Activity) c = c.baseContext
        val activity = c as? Activity ?: return false
        return activity.isFinishing || activity.isDestroyed
    }
}
