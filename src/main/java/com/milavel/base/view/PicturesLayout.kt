/*
 * Every change to the radius, the cap or the picture list rebuilds the whole grid through bind,
 * which drops the old views and adds one centre-cropped image per picture. SquareGridLayout then
 * sizes those images as squares, and setting column only changes the layout.
 */
package com.milavel.base.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import com.makeramen.roundedimageview.RoundedImageView
import com.milavel.base.bean.ImgBean
import com.milavel.base.media.ImageGalleryActivity
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.utils.TDevice

/**
 * A grid of pictures ([column] to a row, at most [maxShow], corners rounded by [radiusValue] dp);
 * a tap opens them all in the picture viewer at the tapped one.
 */
class PicturesLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : SquareGridLayout(context, attrs) {

    var radiusValue = 0
        set(value) {
            field = value
            bind()
        }
    var maxShow = 9
        set(value) {
            field = value
            bind()
        }
    var column: Int
        get() = columnCount
        set(value) {
            columnCount = value
        }
    var image: Array<ImgBean> = emptyArray()
        set(value) {
            field = value
            bind()
        }

    /**
     * These JvmName annotations keep the Java names of the helpers apart from the property setters
     * setRadiusValue and setImage. The vararg overload also compiles to an array parameter, so it
     * needs a name of its own.
     */
    @JvmName("changeRadiusValue")
    fun setRadiusValue(value: Int) {
        radiusValue = value
    }

    @JvmName("setImageArray")
    fun setImage(images: Array<ImgBean>) {
        image = images
    }

    @JvmName("setImages")
    fun setImage(vararg images: ImgBean) {
        image = arrayOf(*images)
    }

    fun removeAllImage() {
        image = emptyArray()
    }

    private fun bind() {
        removeAllViews()
        // Pictures with an empty picUrl are skipped before the cap applies. With 12 pictures, 2 of
        // them empty, and maxShow 9, the first 9 non-empty ones are shown.
        val shown = image.filter { it.picUrl.isNotEmpty() }.take(maxShow)
        val urls = shown.map { it.picUrl }.toTypedArray()
        shown.forEachIndexed { i, bean ->
            val iv = RoundedImageView(context)
            iv.scaleType = ImageView.ScaleType.CENTER_CROP
            iv.cornerRadius = TDevice.dipToPx(resources, radiusValue.toFloat()).toFloat()
            // Every cell passes the same urls of shown pictures, so index i matches the tapped
            // cell even after empty ones were filtered out.
            iv.setOnClickListener { ImageGalleryActivity.show(context, urls, i) }
            addView(iv)
            GlideUtitls.loadPhoto(context, iv, bean.picUrl)
        }
    }
}
