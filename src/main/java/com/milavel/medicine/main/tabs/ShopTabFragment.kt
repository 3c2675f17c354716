/*
 * Shows the shop tab: a cart button that requires login, a search entry for shop items, and a
 * ViewPager with one drug list per label. initData requests the labels from ShopMainViewModel.
 * Each labelData emission builds a new adapter over that list and links the TabLayout to it. The
 * custom FragmentPagerAdapter's commitUpdate is called when the first primary page is set and
 * whenever paging comes to rest. getItemPosition returns POSITION_NONE so every page counts as
 * changed when the adapter is notified.
 */
package com.milavel.medicine.main.tabs

import android.content.Intent
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.milavel.base.config.AccountHelper
import com.milavel.base.view.FragmentPagerAdapter
import com.milavel.base.view.SimplexToast
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMFragment
import com.milavel.medicine.ui.account.activity.SmsLoginActivity
import com.milavel.medicine.ui.cart.activity.CartMainActivity
import com.milavel.medicine.ui.qa.bean.QALabel
import com.milavel.medicine.ui.search.activity.SearchCommonActivity
import com.milavel.medicine.ui.search.activity.SearchParam
import com.milavel.medicine.ui.search.activity.Type
import com.milavel.medicine.ui.shop.fragment.DrugListFragment
import com.milavel.medicine.ui.shop.viewmodel.ShopMainViewModel
import android.view.View
import kotlinx.android.synthetic.main.fragment_tab_shop.view.*

class ShopTabFragment : BaseVMFragment<ShopMainViewModel>() {

    /* 当前子Fragment */
    private var mCurFragment: Fragment? = null

    /* FragmentPagerAdapter */
    private var mAdapter: FragmentPagerAdapter? = null

    override fun getLayoutId(): Int = R.layout.fragment_tab_shop

    override fun providerVMClass(): Class<ShopMainViewModel> =
        ShopMainViewModel::class.java

    override fun initWidget(root: View) {
        super.initWidget(root)

        // Without login the user gets a toast and the SMS login screen, and the early return keeps
        // the cart screen from opening.
        requireView().iv_cart.setOnClickListener {
            /* 判断用户是否登录 */
            if (!AccountHelper.isLogin()) {
                /* 提示登录 */
                SimplexToast.show("请先登录！")
                context?.let { ctx ->
                    ctx.startActivity(Intent(ctx, SmsLoginActivity::class.java))
                }
                return@setOnClickListener
            }
            context?.let { ctx ->
                ctx.startActivity(Intent(ctx, CartMainActivity::class.java))
            }
        }

        // Opens the common search screen with a TYPE_SHOP SearchParam under the "param" extra;
        // nothing happens once the fragment is detached.
        requireView().tv_title_search.setOnClickListener {

            context?.let { ctx ->
                val param = SearchParam(Type.TYPE_SHOP, "")
                val intent = Intent(ctx, SearchCommonActivity::class.java)
                intent.putExtra("param", param)
                ctx.startActivity(intent)
            }
        }

    }

    override fun initData() {
        super.initData()
        getData()
    }

    override fun startObserve() {
        super.startObserve()
        // Each emission replaces the pager's adapter with one built over the new label list.
        mViewModel?.labelData?.observe(this, {
            injectDataToViewPager(it)
        })
    }

    /* 加载标签列表 */
    private fun getData() {
        mViewModel?.getLabels()
    }

    private fun injectDataToViewPager(list: List<QALabel>) {
        /* 注入数据到 ViewPager */
        mAdapter = object : FragmentPagerAdapter(childFragmentManager) {
            // A label with a type builds its page from both id and type, and one whose type is
            // null builds it from id alone. The null check is why the non-null assertion below
            // cannot fail.
            override fun getItem(position: Int): Fragment {
                return when (list[position].type == null) {
                    true -> DrugListFragment.newInstance(list[position].id)
                    false -> {
                        val id = list[position].id
                        val type = list[position].type!!
                        DrugListFragment.newInstance(id, type)
                    }
                }
            }

            // The page count follows the label list, so an empty list gives an empty pager with no
            // tabs.
            override fun getCount(): Int = list.size
            override fun getPageTitle(position: Int): CharSequence {
                return list[position].name
            }

            override fun setPrimaryItem(container: ViewGroup, position: Int, item: Any) {
                super.setPrimaryItem(container, position, item)
                /* 首次设置当前页时提交更新 */
                if (mCurFragment == null) {
                    commitUpdate()
                }
                mCurFragment = item as Fragment
            }

            /**
             * 让PagerAdapter刷新所有页面
             */
            override fun getItemPosition(`object`: Any): Int {
                // With POSITION_NONE, ViewPager destroys and recreates every page on
                // notifyDataSetChanged instead of keeping the existing ones.
                return POSITION_NONE
            }
        }
        requireView().viewPager.adapter = mAdapter
        // The listener calls commitUpdate each time the pager reaches SCROLL_STATE_IDLE, after a
        // drag or a settle finishes.
        requireView().viewPager.addOnPageChangeListener(object :
            androidx.viewpager.widget.ViewPager.SimpleOnPageChangeListener() {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                if (state == androidx.viewpager.widget.ViewPager.SCROLL_STATE_IDLE) {
                    mAdapter?.commitUpdate()
                }
            }
        })
        /* 建立连接 */
        requireView().tab_nav.setupWithViewPager(requireView().viewPager)
        requireView().tab_nav.setSmoothScrollingEnabled(true)
    }

}
