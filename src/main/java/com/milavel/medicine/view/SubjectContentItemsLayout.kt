/*
 * Lays out a subject's content as a vertical stack: an optional text row followed by one image row
 * per entry. Every row is built from the same item layout, with the unused part hidden. Each image
 * gets a fixed row width and a height from its aspect ratio, opens the gallery on tap, and gets a
 * badge when its URL ends in .gif. Glide then loads it at exactly that size.
 */
package com.milavel.medicine.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.makeramen.roundedimageview.RoundedImageView
import com.milavel.base.media.ImageGalleryActivity
import com.milavel.base.utils.GlideApp
import com.milavel.base.utils.StringUtils
import com.milavel.base.utils.TDevice
import com.milavel.medicine.R
import com.milavel.medicine.ui.subject.bean.Image

class SubjectContentItemsLayout : LinearLayout {
    constructor(context: Context?) : super(context) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    private fun init() {
        orientation = VERTICAL
    }

    fun setData(content: String, list: List<Image>) {
        removeAllViews()

        // The early return comes before the text row, so an empty image list shows nothing, even
        // when content is not empty.
        if (list.isEmpty()) return

        if (!TextUtils.isEmpty(content)) {
            LayoutInflater.from(context).inflate(R.layout.item_list_subject_content, null, false).apply {
                findViewById<TextView>(R.id.tv_item).text = content

                addView(this)
            }
        }

        // Row width is the screen width less TDevice.dipToPx(resources, 20f), and every image row
        // shares this one value.
        val width = TDevice.getScreenWidth(context).toInt() - TDevice.dipToPx(resources, 20f)
        list.forEach {
            LayoutInflater.from(context).inflate(R.layout.item_list_subject_content, null, false).apply {
                findViewById<TextView>(R.id.tv_item).visibility = View.GONE

                // Height follows the source aspect ratio: a 800x600 source at width 1020 gives
                // 1020*600/800 = 765. A source without a positive width is shown square.
                val height = if (it.width > 0) (width * 1.0f * it.height / (it.width * 1.0f)).toInt() else width
                // The params are edited and then assigned back, because setting layoutParams is
                // what makes the view request a new layout.
                findViewById<RoundedImageView>(R.id.iv_item).layoutParams.apply {
                    this.width = width
                    this.height = height
                }.apply {
                    findViewById<RoundedImageView>(R.id.iv_item).layoutParams = this
                }

                val url = StringUtils.getPhoto(it.url)
                findViewById<RoundedImageView>(R.id.iv_item).setOnClickListener {
                    ImageGalleryActivity.show(context, url)
                }

                if (url.endsWith(".gif")) {
                    findViewById<ImageView>(R.id.iv_is_gif).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.iv_is_gif).visibility = View.GONE
                }
                // asBitmap decodes a still frame, so a GIF does not animate here. override and
                // centerCrop make the loaded bitmap fill exactly the row size computed above.
                GlideApp.with(context)
                    .asBitmap()
                    .load(url)
                    .placeholder(R.color.window_background)
                    .error(R.color.window_background)
                    .override(width, height)
                    .centerCrop()
                    .into(findViewById<RoundedImageView>(R.id.iv_item))

                addView(this)
            }
        }
    }
}
