/*
 * A fixed list of title and description pairs feeds a ViewPager built inline. One onPage lambda
 * updates the counter and shows the enter button only on the last page. The enter button and skip
 * both go through enter.
 */
package com.milavel.medicine

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.milavel.base.basic.BaseActivity
import com.milavel.medicine.ui.account.activity.GatherActivity

/**
 * The guide a first run of a version shows after the rule dialog: a few pages about the app; "立即体验" on the last page, or
 * "跳过", goes on to GatherActivity (the health questionnaire, whose skip and save open MainActivity).
 */
class LaucherGuiderActivity : BaseActivity() {

    /**
     * The number of pairs sets both the page count and the counter's total, so adding a pair adds
     * a page.
     */
    private val pages = listOf(
        "名医在线问诊" to "足不出户，三甲医生为您答疑解惑",
        "健康商城" to "正品药品与健康好物，送货到家",
        "健康管理" to "记录指标，贴心提醒，守护全家健康"
    )

    override fun getContentView(): Int = R.layout.activity_launcher_guide

    override fun initWidget() {
        super.initWidget()
        val pager = findViewById<ViewPager>(R.id.guide_pager)
        val enter = findViewById<View>(R.id.bt_guide_enter)
        val indicator = findViewById<TextView>(R.id.tv_guide_indicator)
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = pages.size

            override fun isViewFromObject(view: View, obj: Any) = view === obj

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                // Inflated without attaching and then added by hand, because instantiateItem must
                // add the page itself and return it as the key.
                val page = LayoutInflater.from(container.context).inflate(R.layout.item_launcher_guide, container, false)
                page.findViewById<TextView>(R.id.tv_guide_title).text = pages[position].first
                page.findViewById<TextView>(R.id.tv_guide_desc).text = pages[position].second
                container.addView(page)
                return page
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                container.removeView(obj as View)
            }
        }
        // INVISIBLE rather than GONE keeps the button's space in the layout on the earlier pages.
        val onPage = { position: Int ->
            indicator.text = "${position + 1} / ${pages.size}"
            enter.visibility = if (position == pages.size - 1) View.VISIBLE else View.INVISIBLE
        }
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = onPage(position)
        })
        // The first page needs its counter and button set here, since nothing has been selected
        // yet. With three pages this shows 1 / 3 and hides the button.
        onPage(0)
        enter.setOnClickListener { enter() }
        findViewById<View>(R.id.tv_guide_skip).setOnClickListener { enter() }
    }

    private fun enter() {
        startActivity(Intent(this, GatherActivity::class.java))
        // finish closes the guide, so Back from the next screen does not return to it.
        finish()
    }
}
