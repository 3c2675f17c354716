/*
 * Full-screen picture viewer, started through the companion's show methods, which pack the URL
 * array and the start index into the Intent. onCreate reads them back and builds a black
 * FrameLayout holding a ViewPager and a page label at the bottom. The pager's adapter creates one
 * ImageView per page and loads it with Glide. A page-change listener keeps the label in step with
 * the pager.
 */
package com.milavel.base.media

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.utils.TDevice

/**
 * The picture viewer: the pictures side by side in a pager on black, opened at the given one,
 * with "n/total" below; a tap closes it.
 */
class ImageGalleryActivity : Activity() {

    companion object {
        private const val KEY_IMAGES = "images"
        private const val KEY_POSITION = "position"

        @JvmStatic
        fun show(context: Context, images: Array<String>?, position: Int = 0) {
            // A null or empty array starts nothing, so this path never opens an empty viewer.
            if (images.isNullOrEmpty()) return
            val intent = Intent(context, ImageGalleryActivity::class.java)
                .putExtra(KEY_IMAGES, images)
                .putExtra(KEY_POSITION, position)
            // Starting an activity from a context that is not an activity, such as the
            // application, needs a new task.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        @JvmStatic
        fun show(context: Context, image: String?) {
            // A single URL becomes a one-element array at index 0; null or empty opens nothing.
            if (!image.isNullOrEmpty()) show(context, arrayOf(image), 0)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val images = intent.getStringArrayExtra(KEY_IMAGES) ?: emptyArray()
        // Covers a launch without the extra, which would otherwise show an empty pager.
        if (images.isEmpty()) {
            finish()
            return
        }
        val root = FrameLayout(this).apply { setBackgroundColor(Color.BLACK) }
        val pager = ViewPager(this)
        val index = TextView(this).apply {
            setTextColor(Color.WHITE)
            textSize = 15f
            // With one picture the "1/1" label is hidden.
            visibility = if (images.size > 1) View.VISIBLE else View.GONE
        }
        root.addView(pager, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        root.addView(index, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL).apply { bottomMargin = TDevice.dipToPx(resources, 24f) })
        setContentView(root)

        pager.adapter = object : PagerAdapter() {
            override fun getCount() = images.size
            // instantiateItem returns the ImageView itself as the page key, so a page matches by
            // identity.
            override fun isViewFromObject(view: View, item: Any) = view === item
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val iv = ImageView(container.context)
                iv.scaleType = ImageView.ScaleType.FIT_CENTER
                iv.setOnClickListener { finish() }
                container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                // Glide.with the activity ties each load to this screen's lifecycle.
                Glide.with(this@ImageGalleryActivity).load(GlideUtitls.source(images[position])).into(iv)
                return iv
            }
            override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
                container.removeView(item as View)
            }
        }
        // The label is one-based: page 0 of 3 shows "1/3".
        val update = { p: Int -> index.text = "${p + 1}/${images.size}" }
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = update(position)
        })
        // An out-of-range index is clamped: position 5 with 3 pictures opens the last one, index
        // 2.
        val start = intent.getIntExtra(KEY_POSITION, 0).coerceIn(0, images.size - 1)
        pager.currentItem = start
        // Setting the pager to the page it already shows, as for index 0, fires no selection, so
        // the label is filled here directly.
        update(start)
    }
}
