/*
 * Runs a bottom navigation bar in which each NavigationButton is bound to a fragment class, and
 * choosing a button swaps that fragment into a container owned by the host's FragmentManager. The
 * host must call setup once the view exists, because setup stores the manager, container id and
 * listener, removes leftover fragments and selects home. Clicks, EventBus events and setup all go
 * through doSelect, which tracks the current button and either reports a reselect or switches
 * tabs. The notice tab opens the login screen instead while no account is logged in.
 */
package com.milavel.medicine.main.nav

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.milavel.base.basic.BaseFragment
import com.milavel.base.config.AccountHelper
import com.milavel.base.view.BorderShape
import com.milavel.base.view.SimplexToast
import com.milavel.medicine.R
import com.milavel.medicine.main.bean.ApplyEvent
import com.milavel.medicine.main.bean.ShopEvent
import com.milavel.medicine.main.inter.OnNavigationReselectListener
import com.milavel.medicine.main.tabs.DoctorTabFragment
import com.milavel.medicine.main.tabs.HomeTabFragment
import com.milavel.medicine.main.tabs.MeTabFragment
import com.milavel.medicine.main.tabs.MsgTabFragment
import com.milavel.medicine.main.tabs.ShopTabFragment
import com.milavel.medicine.ui.account.activity.SmsLoginActivity

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 底部导航栏封装Fragment
 */
class NavFragment : BaseFragment(),View.OnClickListener {

    /**
     * Null until setup runs; clearOldFragment and doTabChanged do nothing while it is null.
     */
    private var mFragmentManager: FragmentManager? = null
    /**
     * Container view id that new tab fragments are added into; stays 0 until setup.
     */
    private var mContainerId = 0
    private var mOnNavigationReselectListener: OnNavigationReselectListener? = null
    /**
     * Null before the first selection, so the first doSelect has nothing to deselect.
     */
    private var mCurrentNavButton: NavigationButton? = null


    override fun getLayoutId(): Int {
        return R.layout.fragment_nav
    }

    override fun initWidget(root: View) {
        super.initWidget(root)
        // Unregistered in onDestroy, so the ApplyEvent and ShopEvent handlers only fire while this
        // fragment is alive.
        EventBus.getDefault().register(this)

        val shap = ShapeDrawable(BorderShape(RectF(0f, 1f, 0f, 0f)))
        shap.paint.color = Color.parseColor("#EBF1FD")
        // LayerDrawable draws its layers in array order, so the white fill sits beneath the
        // bordered shape.
        root.background = LayerDrawable(arrayOf(ColorDrawable(resources.getColor(R.color.white)), shap))

        // The class given here is what doTabChanged instantiates the first time the button is
        // selected; apply reuses the mall icon.
        view!!.findViewById<NavigationButton>(R.id.nav_item_home).init(R.drawable.tab_icon_home, R.string.main_tab_name_home, HomeTabFragment::class.java)
        view!!.findViewById<NavigationButton>(R.id.nav_item_mall).init(R.drawable.tab_icon_mall, R.string.main_tab_name_mall, ShopTabFragment::class.java)
        view!!.findViewById<NavigationButton>(R.id.nav_item_apply).init(R.drawable.tab_icon_mall, R.string.main_tab_name_apply, DoctorTabFragment::class.java)
        view!!.findViewById<NavigationButton>(R.id.nav_item_notice).init(R.drawable.tab_icon_notice, R.string.main_tab_name_notice, MsgTabFragment::class.java)
        view!!.findViewById<NavigationButton>(R.id.nav_item_me).init(R.drawable.tab_icon_me, R.string.main_tab_name_me, MeTabFragment::class.java)

        // Apply gets no click listener, so only an ApplyEvent can select it.
        view!!.findViewById<NavigationButton>(R.id.nav_item_home).setOnClickListener(this)
        view!!.findViewById<NavigationButton>(R.id.nav_item_mall).setOnClickListener(this)
        view!!.findViewById<NavigationButton>(R.id.nav_item_me).setOnClickListener(this)
        view!!.findViewById<NavigationButton>(R.id.nav_item_notice).setOnClickListener(this)

        view!!.findViewById<NavigationButton>(R.id.nav_item_mall).visibility = View.VISIBLE
        // INVISIBLE hides the apply button but keeps its space in the row.
        view!!.findViewById<NavigationButton>(R.id.nav_item_apply).visibility = View.INVISIBLE

    }



    /**
     * Only NavigationButton views are handled; a blocked notice click changes no selection.
     */
    override fun onClick(v: View?) {
        if (v is NavigationButton) {
            val nav = v
            if (nav.id == view!!.findViewById<View>(R.id.nav_item_notice).id && !AccountHelper.isLogin()) {
                SimplexToast.show("请先登录")
                // If the fragment has no context, only the toast is shown.
                val context = context
                if (context != null)
                    context.startActivity(Intent(context, SmsLoginActivity::class.java))
            } else
                doSelect(nav)


        }
    }




    /**
     * 初始化底部按钮与framgnt
     */
    fun setup(context: Context, fragmentManager: FragmentManager, contentId: Int,
              listener: OnNavigationReselectListener) {
        // Fields must be set before clearOldFragment, which reads mFragmentManager; view!! below
        // requires initWidget to have run.
        mContext = context
        mFragmentManager = fragmentManager
        mContainerId = contentId
        mOnNavigationReselectListener = listener

        // 清除FragmentManager中已经被添加了的Fragment
        clearOldFragment()

        // do clickAction in init method
        doSelect(view!!.findViewById<View>(R.id.nav_item_home) as NavigationButton)
    }

    /**
     * 清除掉FragmentManager中缓存的Fragment
     */
    private fun clearOldFragment() {
        // Returns early when there is no manager or it holds no fragments.
        val transaction = if (mFragmentManager != null) mFragmentManager!!.beginTransaction() else null
        val fragments = if (mFragmentManager != null) mFragmentManager!!.fragments else null
        if (transaction == null || fragments == null || fragments.isEmpty())
            return

        // Tracks whether anything was removed, so an empty transaction is never committed.
        var doTransaction = false
        fragments
            .filter { it != this && it != null }
            .forEach {
                transaction.remove(it)
                doTransaction = true
            }

        // 提交
        if (doTransaction)
            // commitNow applies the removal at once, before setup goes on to select home.
            transaction.commitNow()
    }

    /**
     * 选择指定的Tab
     */
    private fun doSelect(newNavButton: NavigationButton) {
        // Example: with home current, tapping home only calls onReselect; tapping mall deselects
        // home, selects mall, swaps fragments, then records mall.
        val oldNavButton = mCurrentNavButton
        if (oldNavButton != null) {
            if (oldNavButton == newNavButton) {
                onReselect(oldNavButton)
                return
            }
            oldNavButton.isSelected = false
        }

        newNavButton.isSelected = true
        doTabChanged(oldNavButton, newNavButton)
        mCurrentNavButton = newNavButton
    }

    /**
     * 切换Tab
     */
    private fun doTabChanged(oldNavButton: NavigationButton?, newNavButton: NavigationButton?) {
        // A null transaction makes every ?. call below a no-op.
        val ft = if (mFragmentManager != null) mFragmentManager!!.beginTransaction() else null

        if (oldNavButton != null) {
            if (oldNavButton.fragment != null)
                // Detach keeps the fragment instance in the manager, so a later attach restores it
                // without recreating it.
                ft?.detach(oldNavButton.fragment!!)
        }

        if (newNavButton != null) {
            if (newNavButton.fragment == null) {
                // 首次新建
                val fragment = Fragment.instantiate(mContext!!, newNavButton.clx!!.name, null)
                ft?.add(mContainerId, fragment, newNavButton.tag)
                newNavButton.fragment = fragment

            } else {
                // 从FragmentManager缓存中加载
                ft?.attach(newNavButton.fragment!!)

            }
        }

        // Allowing state loss lets a switch triggered after state is saved still run, though that
        // change may not be restored.
        ft?.commitAllowingStateLoss()
    }



    /**
     * 当前tab被重复选择的时候触发
     */
    private fun onReselect(navigationButton: NavigationButton) {
        // Without a listener a reselect is simply ignored.
        if (mOnNavigationReselectListener != null)
            mOnNavigationReselectListener!!.onReselect(navigationButton)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }


    /**
     * MAIN thread mode keeps the view and fragment work in doSelect on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshApply(event: ApplyEvent) {
        doSelect(view!!.findViewById<NavigationButton>(R.id.nav_item_apply))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshShop(event: ShopEvent) {
        doSelect(view!!.findViewById<NavigationButton>(R.id.nav_item_mall))
    }

    fun setUnReadCount(count:Int)
    {
        // Forwards count to the notice button's red dot; view!! throws once the view is gone,
        // before ?. is reached.
        view!!.findViewById<NavigationButton>(R.id.nav_item_notice)?.showRedDot(count)
    }
}
