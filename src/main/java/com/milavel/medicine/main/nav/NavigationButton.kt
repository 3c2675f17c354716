/*
 * Inflates its layout into itself and keeps the icon, title and dot views. init() must run before
 * the button serves as a tab, because it sets the pictures and the class whose name becomes tag.
 * Selection flows down to the icon and title so their state drawables follow the tab.
 */
package com.milavel.medicine.main.nav

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.milavel.medicine.R

/**
 * One button of the bottom navigation bar: an icon, a title and a red dot with a count. It holds the
 * tab's fragment class (clx), the fragment NavFragment made for it, and the fragment tag.
 */
class NavigationButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    var fragment: Fragment? = null
    var clx: Class<*>? = null
        private set
    var tag: String? = null
        private set

    private val iconView: ImageView
    private val titleView: TextView
    private val dotView: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_nav_item, this, true)
        iconView = findViewById(R.id.nav_iv_icon)
        titleView = findViewById(R.id.nav_tv_title)
        dotView = findViewById(R.id.nav_tv_dot)
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        // Passing the state to the children lets the icon's and title's selector resources switch
        // together with the tab.
        iconView.isSelected = selected
        titleView.isSelected = selected
    }

    fun init(@DrawableRes resId: Int, @StringRes strId: Int, clx: Class<*>) {
        iconView.setImageResource(resId)
        titleView.setText(strId)
        this.clx = clx
        // The fully qualified class name doubles as the fragment tag, so two tabs of one class
        // would share a tag.
        tag = clx.name
    }

    /** Shows the count on the red dot (99+ past 99); 0 or less hides it. */
    fun showRedDot(count: Int) {
        dotView.visibility = if (count > 0) View.VISIBLE else View.GONE
        // Example: 150 shows "99+" and 7 shows "7"; the text is also set when the dot is hidden.
        dotView.text = if (count > 99) "99+" else count.toString()
    }
}
