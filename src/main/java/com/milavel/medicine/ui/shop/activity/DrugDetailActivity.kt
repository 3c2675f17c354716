/*
 * Shows a product page as a ViewPager holding a detail fragment and, for most types, a comment
 * list, under a title bar whose opacity follows a fraction passed in from outside. The id and
 * optional type come from the "param" extra, split on "|", and they decide which pages are built.
 * Other code drives the public methods handleBottom, updateCount, setConsult, intoComment and
 * handleTitleBarColorEvaluate. Clicks on the bottom bar toggle the favourite, post AddCartEvent
 * through EventBus, or open the cart or DrugConsultActivity. mCollected stays empty until
 * handleBottom runs, which keeps the favourite and cart buttons inert, and the collect observer
 * flips it after each reply.
 */
package com.milavel.medicine.ui.shop.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.Pair
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.milavel.base.utils.ColorUtil
import com.milavel.base.utils.SimpleToast
import com.milavel.base.view.TitleBarAbstract
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.ui.cart.activity.CartMainActivity
import com.milavel.medicine.ui.shop.bean.AddCartEvent
import com.milavel.medicine.ui.shop.fragment.CommentListFragment
import com.milavel.medicine.ui.shop.fragment.DrugDetailFragment
import com.milavel.medicine.ui.shop.viewmodel.DrugMainViewModel
import kotlin.properties.Delegates
import org.greenrobot.eventbus.EventBus

class DrugDetailActivity : BaseVMActivity<DrugMainViewModel>(), View.OnClickListener {

    private var mCount: Int = 0                                //购物车数量
    private var mFraction: Float = 0f                           /*bar透明度 */
    /**
     * Empty until handleBottom sets it, and collect and addCart return early while it is empty.
     */
    private var mCollected: String = ""                        //收藏标识
    private var mRecipe: String = ""
    /**
     * Delegates.notNull makes any read before initBundle assigns it throw IllegalStateException,
     * and every fragment and request depends on it.
     */
    private var mId: String by Delegates.notNull()              //id
    /**
     * Stays empty when param has no "|"; the values "48" and "service" drop the comment tab.
     */
    private var mType: String = ""


    /**
     * Holds the title and fragment for each pager page in tab order; index 0 is always the
     * DrugDetailFragment, which the share click relies on.
     */
    private val fragments: MutableList<Pair<String, Fragment>> = ArrayList(2)


    override fun initBundle(bundle: Bundle?): Boolean {
        val param = bundle?.getString("param") ?: ""
        if (TextUtils.isEmpty(param)) {
            SimpleToast.show("id is null")
            return false
        }else{
            // Example: "123|service" gives mId "123" and mType "service", while "123" alone sets
            // only mId. A trailing "|", as in "123|", still splits into two parts, so mType
            // becomes empty.
            if(param.contains("|")){
                val params = param.split("|")
                if(params.size >= 2){
                    mId = params[0]
                    mType = params[1]
                }else{
                    return false
                }
            }else{
                mId = param
            }
        }
        return super.initBundle(bundle)
    }

    override fun initData() {
        super.initData()
        findViewById<FrameLayout>(R.id.fl_action_back).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.fl_action_share).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_forbid).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.bt_collect).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_add_cart).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_buy).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.bt_cart).setOnClickListener(this)
        findViewById<TextView>(R.id.tvConsult).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.bt_service).setOnClickListener(this)
        injectDataToViewPager()
    }

    private fun injectDataToViewPager() {
        // Cleared first so that a repeated call rebuilds the list instead of appending duplicate
        // pages.
        fragments.clear()
        fragments.add(Pair("详情", DrugDetailFragment.newInstance(mId,mType)))

        if (mType != "48" && mType != "service") {
            fragments.add(Pair("评价", CommentListFragment.newInstance(mId)))
        }

        findViewById<ViewPager>(R.id.viewPager).apply {
            adapter = object : FragmentStatePagerAdapter(supportFragmentManager) {

                override fun getItem(position: Int): Fragment {
                    return fragments[position].second
                }

                override fun getCount(): Int {
                    return fragments.size
                }

                override fun getPageTitle(position: Int): CharSequence? {
                    return fragments[position].first
                }


            }

        }

        findViewById<TabLayout>(R.id.tab_nav).setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))
        findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Leaving the detail page forces a fully opaque bar, and returning restores the last
            // fraction saved on page 0. For example, with 0.3 saved, a visit to page 1 draws 1f,
            // and going back to page 0 redraws at 0.3.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> handleTitleBarColorEvaluate(mFraction)
                    1 -> handleTitleBarColorEvaluate(1f)
                }
            }
        })
    }

    /**
     * 点击评论，跳转评论fragment
     */
    fun intoComment() {
        // With only one page (type "48" or "service"), ViewPager clamps index 1 to the last item,
        // so the detail page stays shown.
        findViewById<ViewPager>(R.id.viewPager).setCurrentItem(1, false)
    }

    /**
     * bar背景透明度更新
     */
    fun handleTitleBarColorEvaluate(fraction: Float) {
        // Only fractions received while the detail page is shown are remembered, so the forced 1f
        // for the comment page never overwrites mFraction.
        if (findViewById<ViewPager>(R.id.viewPager).currentItem == 0) {
            mFraction = fraction
        }
        // Worked values: 0.5 gives the round backgrounds alpha 0.5, hidden tabs and white icons.
        // 0.9 gives alpha 0.1, visible tabs and dark icons. Any value of 1 or more holds alpha at
        // 0 instead of letting it go negative.
        if (fraction >= 1f) {
            findViewById<View>(R.id.view_action_back_bg).alpha = 0f
            findViewById<View>(R.id.view_action_share_bg).alpha = 0f
        } else {
            findViewById<View>(R.id.view_action_back_bg).alpha = 1f - fraction
            findViewById<View>(R.id.view_action_share_bg).alpha = 1f - fraction
        }
        if (fraction > 0.85f) {
            findViewById<TabLayout>(R.id.tab_nav).visibility = View.VISIBLE
            DrawableCompat.setTint(
                findViewById<ImageView>(R.id.iv_back).drawable,
                Color.parseColor("#222222")
            )
            DrawableCompat.setTint(
                findViewById<ImageView>(R.id.iv_share).drawable,
                Color.parseColor("#222222")
            )
        } else {
            findViewById<TabLayout>(R.id.tab_nav).visibility = View.GONE
            DrawableCompat.setTint(
                findViewById<ImageView>(R.id.iv_back).drawable,
                Color.parseColor("#FFFFFF")
            )
            DrawableCompat.setTint(
                findViewById<ImageView>(R.id.iv_share).drawable,
                Color.parseColor("#FFFFFF")
            )
        }
        // ColorUtil computes the bar colour from the same fraction, with the transparent and
        // bar_color_ed colour resources as its two ends.
        findViewById<TitleBarAbstract>(R.id.task_title_bar).setBackgroundColor(
            ColorUtil.getNewColorByStartEndColor(
                this, fraction,
                R.color.transparent, R.color.bar_color_ed
            )
        )
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.fl_action_back -> finish()
            // The DrugDetailFragment attached to the fragment manager is used first, and the first
            // list entry is the fallback. The cast holds because injectDataToViewPager always adds
            // that fragment first.
            R.id.fl_action_share -> (supportFragmentManager.fragments.firstOrNull { it is DrugDetailFragment }
                ?: fragments[0].second).let {
                (it as DrugDetailFragment).share()
            }
            R.id.tv_forbid -> SimpleToast.show("需要处方才可购买")
            R.id.bt_collect -> collect()
            R.id.tv_add_cart -> addCart(1)
            R.id.tv_buy -> addCart(2)
            // checkLogin gates the cart and consultation actions; when it returns false, nothing
            // is started here.
            R.id.bt_cart -> {
                if (checkLogin()) {
                    startActivity(Intent(this, CartMainActivity::class.java))
                }
            }

            R.id.bt_service -> startService()
            R.id.tvConsult -> {
                if (checkLogin()) startActivity(Intent(this, DrugConsultActivity::class.java).apply {
                    putExtra("param","5")
                })
            }
        }
    }


    /**
     * 更新小红点
     */
    fun updateCount(count: Int) {
        mCount = count
        // Shows the dot for any count, including 0, unlike handleBottom, which hides it for counts
        // of 0 or below.
        findViewById<TextView>(R.id.tv_dot).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_dot).text = "$mCount"
    }

    /**
     * 底部逻辑 购物车数量 收藏，立即购买显示状态，
     */
    fun handleBottom(isCollect: String, count: Int, receip: String) {
        mCollected = isCollect
        mCount = count
        mRecipe = receip
        val drawable = if ("1" == mCollected) {
            resources.getDrawable(R.mipmap.ic_drug_collected)
        } else {
            resources.getDrawable(R.mipmap.ic_drug_collect_normal)
        }
        findViewById<TextView>(R.id.tv_collect).setCompoundDrawablesWithIntrinsicBounds(
            null,
            drawable,
            null,
            null
        )
        if (mCount > 0) {
            findViewById<TextView>(R.id.tv_dot).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_dot).text = "$mCount"
        } else {
            findViewById<TextView>(R.id.tv_dot).visibility = View.GONE
        }
        // Only "1" swaps the buy buttons for the prescription notice; any value other than "1" to
        // "4" leaves the three buttons as they were.
        when (receip) {
            "1" -> {
                findViewById<TextView>(R.id.tv_add_cart).visibility = View.GONE
                findViewById<TextView>(R.id.tv_buy).visibility = View.GONE
                findViewById<TextView>(R.id.tv_forbid).visibility = View.VISIBLE
            }
            "2", "3", "4" -> {
                findViewById<TextView>(R.id.tv_add_cart).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_buy).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_forbid).visibility = View.GONE
            }
        }
    }

    fun setConsult(){
        // Swaps the bottom action bar for the single consult button, and nothing in this class
        // reverses it.
        findViewById<TextView>(R.id.tvConsult)?.visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.llBottom)?.visibility = View.GONE
    }

    override fun startObserve() {
        super.startObserve()
        // Each emission is taken as a finished toggle: "1" becomes "0" and any other value becomes
        // "1". The icon is then redrawn the same way handleBottom draws it.
        mViewModel?.collect?.observe(this) {
            dismissProgressDialog()
            if ("1" == mCollected) {
                mCollected = "0"
                SimpleToast.show("取消收藏成功")
            } else {
                mCollected = "1"
                SimpleToast.show("收藏成功")
            }
            val drawable = if ("1" == mCollected) {
                resources.getDrawable(R.mipmap.ic_drug_collected)
            } else {
                resources.getDrawable(R.mipmap.ic_drug_collect_normal)
            }
            findViewById<TextView>(R.id.tv_collect).setCompoundDrawablesWithIntrinsicBounds(
                null,
                drawable,
                null,
                null
            )
        }
    }

    /**
     * 收藏
     */
    private fun collect() {
        // An empty mCollected means handleBottom has not run yet, so the tap is ignored without a
        // login check or a request.
        if (TextUtils.isEmpty(mCollected)) {
            return
        }
        if(!checkLogin()){
            return
        }
        showProgressDialog()
        // The reply arrives through the collect observer in startObserve, which dismisses this
        // dialog and flips mCollected.
        mViewModel?.collect(mId, "3")
    }

    /**
     * 发送加入购物车事件，type 1 加入购物车，2 立即购买
     */
    private fun addCart(type: Int) {
        if (TextUtils.isEmpty(mCollected)) {
            return
        }
        if(!checkLogin()){
            return
        }
        // The activity does not act on the event itself; an EventBus subscriber to AddCartEvent
        // receives type 1 or 2.
        EventBus.getDefault().post(AddCartEvent(type))
    }

    /**
     * 联系客服：登录后打开商品咨询页，问题交给平台客服（与 tvConsult 同一入口）。
     */
    private fun startService() {
        if (checkLogin()) startActivity(Intent(this, DrugConsultActivity::class.java).apply {
            putExtra("param", "5")
        })
    }

    override fun getContentView(): Int = R.layout.activity_drug_detail


    override fun providerVMClass(): Class<DrugMainViewModel> {
        return DrugMainViewModel::class.java
    }


}
