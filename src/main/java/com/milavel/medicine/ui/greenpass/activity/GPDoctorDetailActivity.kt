/*
 * Shows a doctor's detail page and lets the user follow the doctor, read the service description,
 * start a chat or apply for an offline service. initBundle stores the doctor id, and initData then
 * asks DoctorDetailViewModel for the details. The first detailData emission fills mDetail and the
 * views and builds a two-tab pager. The click handlers, the follow toggle and chat all wait on
 * mDetail. Each request shows a progress dialog, and the matching LiveData observer in
 * startObserve dismisses it. Chat first needs an app login and then an IM login, which hxLogin
 * performs.
 */
package com.milavel.medicine.ui.greenpass.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Pair
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatRatingBar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager

import cn.jzvd.Jzvd

import com.google.android.material.tabs.TabLayout
import com.hyphenate.easeim.EaseHelper
import com.hyphenate.easeim.common.interfaceOrImplement.OnResourceParseCallback
import com.hyphenate.easeui.domain.EaseUser
import com.makeramen.roundedimageview.RoundedImageView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.milavel.base.config.AccountHelper
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.StringUtils
import com.milavel.medicine.R
import com.milavel.medicine.WebActivity
import com.milavel.medicine.WebFragment
import com.milavel.medicine.config.AppContext
import com.milavel.medicine.config.BaseVMHXActivity
import com.milavel.medicine.ease.EaseUtils
import com.milavel.medicine.ui.doctor.bean.DoctorDetail
import com.milavel.medicine.ui.doctor.fragment.DoctorCommentFragment
import com.milavel.medicine.ui.doctor.viewmodel.DoctorDetailViewModel
import com.milavel.medicine.view.FoldTextView
import com.hyphenate.easeim.common.db.WestDbHelper

import timber.log.Timber

import org.greenrobot.eventbus.EventBus

import kotlin.properties.Delegates

/**
 * 绿通-详情
 */

class GPDoctorDetailActivity : BaseVMHXActivity<DoctorDetailViewModel>(), View.OnClickListener {

    /**
     * Set only in initBundle, which stores an empty string when the bundle has no "param". Reading
     * it before that assignment throws.
     */
    private var mId: String by Delegates.notNull()
    /**
     * Title and fragment pairs that back the pager adapter. They are rebuilt each time details
     * arrive.
     */
    private val fragments = ArrayList<Pair<String, Fragment>>()
    /**
     * Null until detailData delivers a non-null bean. Until then the follow, service-info and chat
     * actions do nothing.
     */
    private var mDetail: DoctorDetail? = null

    /**
     * Routes the four views registered in initWidget by id. Each action that contacts the server
     * is gated on checkLogin.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.bt_focus -> {
                focus()
            }
            R.id.serviceInfoTv -> {
                // Opens WebActivity with the detail's service field after passing it through
                // StringUtils.getPhoto. It only works once details have loaded.
                mDetail?.let {
                    val intent = Intent(this, WebActivity::class.java)
                    intent.putExtra(
                            "param",
                            WebActivity.Params("服务说明", StringUtils.getPhoto(it.service))
                    )
                    startActivity(intent)
                }
            }
            R.id.ttKfLayout -> {
                // Chat needs three things in order: an app login, a completed IM login, and then a
                // non-null hx_username on the loaded detail.
                if (checkLogin()) {
                    hxLogin {
                        mDetail?.hx_username?.let {
                            EaseUtils.intoChat(this, it, 1, 0)
                        }
                    }
                }
            }
            R.id.paymentNow -> {
                if (checkLogin()) {
                    // This request uses only mId, so it can run before details load. The
                    // applyOfflineData observer dismisses the dialog.
                    showProgressDialog()
                    mViewModel.applyDoctorOffline(mId)
                }
            }

        }
    }


    /**
     * A missing or empty id shows a toast and returns false instead of delegating to super.
     */
    override fun initBundle(bundle: Bundle?): Boolean {
        mId = bundle?.getString("param") ?: ""
        if (TextUtils.isEmpty(mId)) {
            SimpleToast.show("id is null")
            return false
        }
        return super.initBundle(bundle)
    }

    override fun initWidget() {
        super.initWidget()
        findViewById<QMUITopBarLayout>(R.id.topbar)?.run {
            setTitle("医生详情")
            setBackgroundDividerEnabled(false)
            addLeftBackImageButton().setOnClickListener {
                finish()
            }
        }
        // All four clickable views share this activity's onClick.
        findViewById<View>(R.id.bt_focus).setOnClickListener(this)
        findViewById<View>(R.id.serviceInfoTv).setOnClickListener(this)
        findViewById<View>(R.id.ttKfLayout).setOnClickListener(this)
        findViewById<View>(R.id.paymentNow).setOnClickListener(this)
    }

    override fun initData() {
        super.initData()
        // The dialog stays up until detailData emits and its observer dismisses it.
        showProgressDialog()
        mViewModel?.getDetail(mId)
    }

    override fun providerVMClass(): Class<DoctorDetailViewModel> = DoctorDetailViewModel::class.java


    override fun startObserve() {
        super.startObserve()
        mViewModel?.let {
            // Every emission, including a null bean, dismisses the dialog. Only a non-null bean
            // updates the page.
            it.detailData.observe(this, Observer { bean ->
                dismissProgressDialog()
                handleData(bean)
            })
            it.focus.observe(this, Observer { bean ->
                dismissProgressDialog()
                // Flips the locally cached attention flag instead of reading it from the response.
                // For example, "1" becomes "0" with the unfollow toast and the plain follow icon.
                // Any other value, null included, becomes "1".
                mDetail?.run {
                    if ("1" == isAttention) {
                        SimpleToast.show("取消关注成功")
                        isAttention = "0"
                    } else {
                        SimpleToast.show("关注成功")
                        isAttention = "1"
                    }
                    handleFocus(isAttention)
                }
            })
            // Forwards the returned orderCode and the raw service value. Unlike the service-info
            // click, the value is not passed through getPhoto here.
            it.applyOfflineData.observe(this, Observer { bean ->
                dismissProgressDialog()
                val intent = Intent(this, ReserveEnsureInfoActivity::class.java)
                intent.putExtra("orderCode", bean.orderCode)
                intent.putExtra("serviceUrl", mDetail?.service)
                startActivity(intent)
            })
        }
    }


    @SuppressLint("SetTextI18n")
    private fun handleData(detail: DoctorDetail?) {
        // A null detail leaves the previous mDetail and views untouched.
        detail ?: return
        mDetail = detail
        injectDataToViewPager()
        GlideUtitls.loadPhoto(
                this, findViewById<RoundedImageView>(R.id.iv_portrait), detail.pic, false
        )
        findViewById<TextView>(R.id.tv_nick).text = detail.username
        findViewById<TextView>(R.id.tv_position).text = detail.title
        findViewById<TextView>(R.id.tv_belong).text = detail.hospital_name
        findViewById<TextView>(R.id.tv_belong2).text = detail.department_name
        // A grade of 0 is shown as 10. The rating bar receives half the grade, so 10 gives 5 stars
        // and 7 gives 3.5. The score text prints the float, e.g. "10.0" before the suffix.
        if (detail.grade == 0f) {
            detail.grade = 10f
        }
        findViewById<AppCompatRatingBar>(R.id.rating_bar).rating = detail.grade * 0.5f
        findViewById<TextView>(R.id.tv_score).text = "%s分".format(detail.grade)
        findViewById<FoldTextView>(R.id.tv_info).text = detail.intro

        var isEnable = false
        // Purchase is enabled only if some "|"-separated segment equals "7" exactly. "1|7|9"
        // enables it, "17" does not, and a null auth_rule leaves it disabled.
        detail.auth_rule?.split("|")?.let {
            isEnable = it.contains("7")

        }
        if (isEnable) {
            findViewById<TextView>(R.id.paymentNow).isEnabled = true
            // The button label embeds offline_money as it is received, with no formatting.
            findViewById<TextView>(R.id.paymentNow).text = "立即购买￥${detail.offline_money}"

        } else {
            findViewById<TextView>(R.id.paymentNow).isEnabled = false
            findViewById<TextView>(R.id.paymentNow).text = "暂未开通"

        }
        handleFocus(detail.isAttention)
    }

    /**
     * Any value other than "1", including null, shows the not-followed icon.
     */
    private fun handleFocus(isAttention: String?) {
        if ("1" == isAttention) {
            findViewById<ImageView>(R.id.bt_focus).setImageResource(R.mipmap.icon_followed)
        } else {
            findViewById<ImageView>(R.id.bt_focus).setImageResource(R.mipmap.icon_follow)
        }
    }

    /**
     * Clearing first keeps repeated detail loads from stacking duplicate pages. A fresh adapter
     * replaces the old one each time.
     */
    private fun injectDataToViewPager() {
        fragments.clear()
        // The first tab loads the detail's process value after it passes through getPhoto. The
        // second tab loads comments by mId.
        val process = StringUtils.getPhoto(mDetail?.process)
        val einFlowFragment = WebFragment.newInstance(process) {  }
        fragments.add(Pair("服务流程", einFlowFragment))

        val commentFragment = DoctorCommentFragment.newInstance(mId)
        fragments.add(Pair("患者评价", commentFragment))
        findViewById<ViewPager>(R.id.viewPager).adapter = object : FragmentStatePagerAdapter(
            supportFragmentManager
        ) {
            // Positions map directly onto the fragments list, so the page order is the insertion
            // order above.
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
        // The tabs take their labels from getPageTitle, i.e. the first element of each pair.
        findViewById<TabLayout>(R.id.tab_nav).setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))
    }

    private fun focus() {
        // Returns silently before details load or when checkLogin fails. The !! relies on the null
        // check just above.
        mDetail ?: return
        if (!checkLogin()) return
        showProgressDialog()
        mViewModel?.focus((mDetail!!.id))

    }

    override fun onBackPressed() {
        // When the Jzvd player consumes the back press, the activity stays open.
        if (Jzvd.backPress()) {
            return
        }
        super.onBackPressed()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Unregisters only if this instance was registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onPause() {
        super.onPause()
        // Releases all Jzvd players whenever the activity leaves the foreground.
        Jzvd.releaseAllVideos()
    }

    /***************************环信专用 START***************************/
    private fun hxLogin(callback: () -> Unit) {
        // With autoLogin already set, this observes loginData and runs callback once parsing
        // reports success. Otherwise, for a logged-in app user, it registers for IM credentials
        // and logs in with them. Each call attaches a new observer.
        if (EaseHelper.getInstance().autoLogin) {
            mViewModel?.loginData?.observe(
                    this,
                    Observer {
                        parseResource(it, object : OnResourceParseCallback<Boolean>(true) {

                            // The true passed to the parse callback is kept as written.
                            override fun onSuccess(data: Boolean?) {
                                Timber.e("环信登录后数据成功")
                                callback()
                            }

                            override fun onError(code: Int, message: String?) {
                                super.onError(code, message)
                                // Logs the message of the observed resource, not the message
                                // parameter.
                                Timber.e("环信登录后数据error message = ${it?.message}")
                            }

                        })
                    }
            )
        } else {
            // When the app user is not logged in, nothing happens and callback is never run.
            if (AccountHelper.isLogin()) {
                mViewModel.huanXinRegister {
                    // Login is attempted only when both the returned username and password are
                    // non-empty.
                    if (it.username.isNotEmpty() && it.password.isNotEmpty()) {
                        mViewModel.getLoginObservable(it.username, it.password).observe(
                                this,
                                Observer {
                                    parseResource(
                                            it,
                                            object : OnResourceParseCallback<EaseUser>(false) {

                                                override fun onSuccess(data: EaseUser?) {
                                                    // callback runs before autoLogin is set, before the
                                                    // local database is initialised for the username and
                                                    // before user info is set. Later calls then take the
                                                    // autoLogin branch.
                                                    callback()
                                                    Timber.e("环信登录成功")
                                                    EaseHelper.getInstance().autoLogin =
                                                            true
                                                    WestDbHelper.getInstance(
                                                                    AppContext.getInstance()
                                                            )
                                                            .initDb(data?.username)
                                                    EaseUtils.setUserInfo()
                                                }


                                            }
                                    )
                                }
                        )
                    }


                }
            }
        }
    }

    /**
     * Layout supplying every view id looked up in this activity.
     */
    override fun getContentView(): Int = R.layout.activity_gp_doctor_detail
}
