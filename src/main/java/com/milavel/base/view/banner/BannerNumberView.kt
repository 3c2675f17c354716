/*
 * One list, banners, drives the pager, the badge and the turning. initData replaces the list
 * together with a fresh adapter, and showNumber redraws the badge on each page change. The turn
 * runnable is scheduled only by restart and by its own repost, and restart first removes any
 * pending copy, so only one timer ever runs.
 */
package com.milavel.base.view.banner

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.makeramen.roundedimageview.RoundedImageView
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.utils.TDevice

/**
 * A picture carousel with a "n/total" badge at the bottom right. It turns every few seconds while
 * shown and has more than one slide; a tap on a slide goes to the listener of [initData]. With
 * [setRatio] its height follows its width (1 makes it square).
 */
class BannerNumberView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val pager = ViewPager(context)
    private val number = TextView(context)
    private var banners: List<Banner> = emptyList()
    private var listener: ((Banner) -> Unit)? = null
    private var ratio = 0f
    private val turn = object : Runnable {
        override fun run() {
            // Wraps to the first slide after the last: with 3 slides, item 2 goes to (2 + 1) % 3 =
            // 0.
            if (banners.size > 1) pager.setCurrentItem((pager.currentItem + 1) % banners.size, true)
            // Reposts itself even when there is only one slide, so the loop keeps ticking until
            // removeCallbacks stops it.
            postDelayed(this, INTERVAL)
        }
    }

    companion object {
        private const val INTERVAL = 4000L
    }

    init {
        addView(pager, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        val pad = TDevice.dipToPx(resources, 8f)
        number.setTextColor(Color.WHITE)
        number.textSize = 12f
        number.setPadding(pad, pad / 4, pad, pad / 4)
        number.background = GradientDrawable().apply {
            setColor(Color.parseColor("#66000000"))
            cornerRadius = pad.toFloat()
        }
        // The badge sits bottom-right over the pager, with twice the margin on its end side.
        addView(number, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM or Gravity.END).apply { setMargins(pad, pad, pad * 2, pad) })
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = showNumber(position)
        })
    }

    /** Shows [list] (none for null) from its first slide; [onClick] hears taps on a slide. */
    fun initData(list: List<Banner>?, onClick: ((Banner) -> Unit)? = null) {
        banners = list ?: emptyList()
        listener = onClick
        // A fresh adapter each time makes the pager drop every old page and start again at item 0.
        pager.adapter = Adapter()
        // The badge for the first slide is set directly rather than waiting on a page change.
        showNumber(0)
        restart()
    }

    /** Height as a multiple of the width; 0 leaves the height to the layout. */
    fun setRatio(ratio: Float) {
        this.ratio = ratio
        requestLayout()
    }

    private fun showNumber(position: Int) {
        // With zero slides or one, the badge is hidden. With none, its text would read 1/0, but it
        // stays GONE.
        number.visibility = if (banners.size > 1) View.VISIBLE else View.GONE
        number.text = "${position + 1}/${banners.size}"
    }

    private fun restart() {
        removeCallbacks(turn)
        // Scheduled only while the view is attached and has two slides or more. An initData made
        // before attach is picked up by onAttachedToWindow.
        if (banners.size > 1 && isAttachedToWindow) postDelayed(turn, INTERVAL)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (ratio > 0) {
            // The height is the width times the ratio: 1080 px wide at a ratio of 0.5 gives
            // exactly 540 px.
            val height = (MeasureSpec.getSize(widthMeasureSpec) * ratio).toInt()
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
        } else super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        restart()
    }

    override fun onDetachedFromWindow() {
        // The timer stops before the view detaches, so a detached banner posts no more turns until
        // it is attached again.
        removeCallbacks(turn)
        super.onDetachedFromWindow()
    }

    private inner class Adapter : PagerAdapter() {
        override fun getCount() = banners.size
        /**
         * Each page's key is its RoundedImageView, so views and keys match by identity.
         */
        override fun isViewFromObject(view: View, item: Any) = view === item
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val banner = banners[position]
            val iv = RoundedImageView(container.context)
            iv.scaleType = ImageView.ScaleType.CENTER_CROP
            // Rounded banners get 8 dp corners; all others stay square.
            if (banner.radius) iv.cornerRadius = TDevice.dipToPx(resources, 8f).toFloat()
            iv.setOnClickListener { listener?.invoke(banner) }
            container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            GlideUtitls.loadPhoto(context, iv, banner.picturepath)
            return iv
        }
        override fun destroyItem(container: ViewGroup, position: Int, item: Any) = container.removeView(item as View)
    }
}
