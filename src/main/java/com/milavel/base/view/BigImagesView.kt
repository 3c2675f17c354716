/*
 * Builds a vertical stack of images, one per Image entry, each scaled to a common width while
 * keeping its stored aspect ratio. Each call to setDatas clears the layout, inflates one row per
 * entry that has a URL, sizes the row's RoundedImageView and lets Glide load it.
 */
package com.milavel.base.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.makeramen.roundedimageview.RoundedImageView
import com.milavel.base.R
import com.milavel.base.bean.Image
import com.milavel.base.utils.GlideApp
import com.milavel.base.utils.StringUtils
import com.milavel.base.utils.TDevice

class BigImagesView : LinearLayout {

    constructor(context: Context?) : super(context) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    private fun init() {
        orientation = VERTICAL
    }

    /**
     * Removes the earlier rows first, so an empty list leaves the layout empty. Entries with an
     * empty url get no row.
     */
    fun setDatas(list: List<Image>) {
        removeAllViews()
        if (list.isEmpty())
            return
        // The target width is the screen width less 20dp. For example, a 1080px screen at density
        // 3 gives 1080 - 60 = 1020px.
        val width = TDevice.getScreenWidth(context).toInt()
            .minus(TDevice.dipToPx(context.resources, 20f))
        list.forEach {
            if (TextUtils.isEmpty(it.url))
                return@forEach
            val item = LayoutInflater.from(context).inflate(R.layout.item_list_big_image, null, false)
            val iv = item.findViewById<RoundedImageView>(R.id.image)
            // The stored size is scaled to the target width. For example, an 800x600 image at
            // width 1020 gets a height of 1020 * 600 / 800 = 765.
            val height = (width * it.height * 1.0f / (it.width * 1.0f)).toInt()
            val params = iv.layoutParams
            params.width = width
            params.height = height
            iv.layoutParams = params
            // The bitmap is decoded at the entry's own pixel size, and centerCrop then fills the
            // view box set above.
            GlideApp.with(context)
                .asBitmap()
                .centerCrop()
                .load(StringUtils.getPhoto(it.url))
                .override(it.width, it.height)
                .placeholder(R.color.window_background)
                .error(R.color.window_background)
                .into(iv)
            addView(item)
        }
    }
}
