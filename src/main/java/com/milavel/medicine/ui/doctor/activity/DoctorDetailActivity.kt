/*
 * Shows one doctor's profile, fetched by id, and lets the user pick one of four consultation
 * modes, then start a consultation or booking, follow or unfollow the doctor, or open an IM chat.
 * initBundle reads the id, initWidget routes every clickable view to onClick, initData asks the
 * view model for the detail, and startObserve sends each LiveData result back into the views or on
 * to the next screen. The shared state is mId, mDetail (null until the first detail arrives) and
 * media, the selected mode code that setCut draws and apply sends. apply, focus and goMyApply
 * return without effect while mDetail is null.
 */
package com.milavel.medicine.ui.doctor.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatRatingBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import cn.jzvd.Jzvd

import com.hyphenate.chat.EMClient
import com.hyphenate.easeim.EaseHelper
import com.hyphenate.easeim.common.db.WestDbHelper
import com.hyphenate.easeim.common.net.Resource

import com.google.android.material.tabs.TabLayout
import com.makeramen.roundedimageview.RoundedImageView
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.milavel.base.basic.BaseRecyclerAdapter
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.utils.SimpleToast
import com.milavel.medicine.R
import com.milavel.medicine.config.AppContext
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.ease.EaseUtils
import com.milavel.medicine.ui.doctor.adapter.DoctorLabelAdapter
import com.milavel.medicine.ui.doctor.bean.DoctorDetail
import com.milavel.medicine.ui.doctor.fragment.DoctorCommentFragment
import com.milavel.medicine.ui.doctor.viewmodel.DoctorDetailViewModel
import com.milavel.medicine.ui.greenpass.activity.GPDoctorDetailActivity
import com.milavel.medicine.ui.greenpass.activity.ReserveEnsureInfoActivity
import com.milavel.medicine.ui.medicalrecords.activity.MedicalRecordsActivity
import com.milavel.medicine.ui.medicalrecords.activity.Params
import com.milavel.medicine.ui.user.activity.MyApplyActivity
import com.milavel.medicine.view.FlowLayoutManager
import com.milavel.medicine.view.FoldTextView

import kotlin.properties.Delegates

import okhttp3.MultipartBody

/**
 * 医生详情：选择咨询方式并发起咨询或预约
 */
class DoctorDetailActivity : BaseVMActivity<DoctorDetailViewModel>(), View.OnClickListener {

    /**
     * Holds the doctor's tag strings. It is created in initWidget and refilled by handleData from
     * the pipe-separated flag field.
     */
    var adapterLabel: BaseRecyclerAdapter<String>? = null
    /**
     * Delegates.notNull throws if read before assignment. initBundle always assigns it, possibly
     * to "", and then rejects the empty value.
     */
    private var mId by Delegates.notNull<String>()
    private var mDetail: DoctorDetail? = null
    private val fragments = ArrayList<Pair<String, Fragment>>()
    /**
     * Starts at "1", so the first setCut call shows the image-text mode. Only the four mode cards
     * in onClick change it.
     */
    private var media = "1"// 1图文 2语音 3视频 4线下预约

    /**
     * Read from the launching intent. When true, initWidget leaves out the top-bar button for the
     * user's bookings.
     */
    private var isOffLine = false

    /**
     * Tapping a mode card only changes media and redraws the panel. Nothing is sent until
     * tvSelectType is tapped.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_focus -> {
                focus()
            }
            R.id.ll_hospital -> {
                goHospital()
            }
            R.id.llImg -> {
                media = "1"
                setCut()
            }
            R.id.llPhone -> {
                media = "2"
                setCut()
            }
            R.id.llVideo -> {
                media = "3"
                setCut()
            }
            R.id.llReservation -> {
                media = "4"
                setCut()
            }
            R.id.llService -> {
                startService()
            }
            R.id.llConsultant -> {
                apply("3")
            }

            // Modes "4" and "3" open other screens with the doctor id, and mode 4 also flags the
            // target as offline. Modes "1" and "2" place an apply of type "1" that carries media
            // and the matching price.
            R.id.tvSelectType -> {
                if (media == "4") {
                    val intent = Intent(this, GPDoctorDetailActivity::class.java)
                    intent.putExtra("param", mId)
                    intent.putExtra("isOffLine", true)
                    startActivity(intent)
                } else if (media == "3") {
                    val intent = Intent(this, DoctorScheduleListActivity::class.java)
                    intent.putExtra("param", mId)
                    startActivity(intent)
                } else
                    apply("1")
            }
        }
    }

    /**
     * Redraws the selection panel from media and mDetail. Each when/if chain matches "1", "2" and
     * "3" and sends anything else to the booking texts. Safe calls on mDetail let it draw even
     * before the detail arrives.
     */
    private fun setCut() {
        findViewById<ImageView>(R.id.ivSelect).setImageResource(
            when (media) {
                "1" -> R.drawable.iv_img
                "2" -> R.drawable.iv_phone
                "3" -> R.drawable.iv_video
                else -> R.drawable.iv_reservation
            }
        )
        findViewById<TextView>(R.id.tvSelect).setText(
            when (media) {
                "1" -> "通过文字、图片进行咨询"
                "2" -> "通过语音通话进行咨询"
                "3" -> "通过视频通话进行咨询"
                else -> "通过线下预约进行咨询"
            }
        )
        findViewById<TextView>(R.id.tvSelectInfo).setText(
            if (media == "1") mDetail?.phct_description_1 else
                (if (media == "2") mDetail?.phone_description_2 else
                    (if (media == "3") mDetail?.video_description_3 else mDetail?.offline_description_4))
        )
        // For example, media "3" with isFreeClinic 1 puts the free-clinic label inside the
        // parentheses. Any other isFreeClinic value puts "￥" plus inquiry_money there instead.
        findViewById<TextView>(R.id.tvSelectType).setText(
            (if (media == "1") "图文咨询（￥${mDetail?.prices}）"
            else
                (if (media == "2") "电话咨询（￥${mDetail?.voice_price}）"
                else
                    (if (media == "3") "视频问诊（" + (if (mDetail?.isFreeClinic == 1) "义诊中" else "￥${mDetail?.inquiry_money}") + "）"
                    else "预约就诊（￥${mDetail?.offline_money}）")))
        )

        // Modes 1, 2 and 4 need online == 2, the code that handleData shows as online. Mode 3
        // needs isScheduling "1". With mDetail null every comparison is false, so the button is
        // disabled.
        findViewById<TextView>(R.id.tvSelectType).isEnabled =
            (if (media == "1" || media == "2") mDetail?.online == 2
            else (if (media == "3") mDetail?.isScheduling == "1"
            else (if (media == "4") mDetail?.online == 2 else true)))

        // media holds a single code, so at most one card is marked selected.
        findViewById<ConstraintLayout>(R.id.llImg).isSelected = media == "1"
        findViewById<ConstraintLayout>(R.id.llPhone).isSelected = media == "2"
        findViewById<ConstraintLayout>(R.id.llVideo).isSelected = media == "3"
        findViewById<ConstraintLayout>(R.id.llReservation).isSelected = media == "4"
    }

    /**
     * An absent or empty "param" becomes "", which shows a toast and returns false, so
     * super.initBundle is not reached for that bundle.
     */
    override fun initBundle(bundle: Bundle?): Boolean {
        mId = bundle?.getString("param") ?: ""
        // getBoolean yields false when the key is absent, so a missing flag means the normal,
        // non-offline screen.
        isOffLine = bundle?.getBoolean("isOffLine") ?: false
        if (TextUtils.isEmpty(mId)) {
            SimpleToast.show("id is null")
            return false
        }
        return super.initBundle(bundle)
    }

    override fun getContentView(): Int {
        return R.layout.activity_doctor_detail
    }

    override fun initWidget() {
        super.initWidget()
        findViewById<QMUITopBarLayout>(R.id.topbar)?.let {
            it.setTitle("医生详情")
            it.setBackgroundDividerEnabled(false)
            it.addLeftBackImageButton().setOnClickListener {
                finish()
            }
            // Hidden for the offline entry, for which "param" arrives with isOffLine true.
            if (!isOffLine)
                it.addRightTextButton("我的预约", QMUIViewHelper.generateViewId()).setOnClickListener {
                    goMyApply()
                }
        }
        // The flow layout manager lets variable-width tags wrap onto extra rows.
        adapterLabel = DoctorLabelAdapter(this, 0);
        findViewById<RecyclerView>(R.id.recycler_label)?.layoutManager = FlowLayoutManager()
        findViewById<RecyclerView>(R.id.recycler_label)?.adapter = adapterLabel
        findViewById<TextView>(R.id.tv_focus).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.ll_hospital).setOnClickListener(this)

        findViewById<ConstraintLayout>(R.id.llImg).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.llPhone).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.llVideo).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.llReservation).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llService).setOnClickListener(this)
        findViewById<TextView>(R.id.tvSelectType).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llConsultant).setOnClickListener(this)
    }

    /**
     * The progress dialog shown here is dismissed by the detailData observer in startObserve.
     */
    override fun initData() {
        super.initData()
        showProgressDialog()
        mViewModel?.getDetail(mId)
    }

    override fun providerVMClass(): Class<DoctorDetailViewModel>? {
        return DoctorDetailViewModel::class.java
    }

    /**
     * Each observer first dismisses the progress dialog that the matching request opened.
     */
    override fun startObserve() {
        super.startObserve()
        mViewModel?.let {
            it.detailData.observe(this, Observer { data ->
                dismissProgressDialog()
                handleData(data)
            })

            // The flag is flipped locally instead of read from the response: "1" becomes "0", and
            // any other value, including null, becomes "1". The button is then redrawn.
            it.focus.observe(this, Observer { focus ->
                dismissProgressDialog()
                mDetail?.let { data ->
                    if ("1" == data.isAttention) {
                        SimpleToast.show("取消关注成功")
                        data.isAttention = "0"
                    } else {
                        SimpleToast.show("关注成功")
                        data.isAttention = "1"
                    }
                    handleFocus(data.isAttention)
                }
            })
            // After an online apply, opens the medical-records screen with Params(true, orderCode)
            // so the user picks a patient for that order.
            it.applyData.observe(this, { data ->
                dismissProgressDialog()
                SimpleToast.show("请选择患者")
                val params = Params(true, data.orderCode)
                val intent = Intent(this, MedicalRecordsActivity::class.java)
                intent.putExtra("param", params)
                startActivity(intent)
            })

            // Passes the order code and the doctor's service field to the booking-confirmation
            // screen.
            it.applyOfflineData.observe(this, { data ->
                dismissProgressDialog()
                val intent = Intent(this, ReserveEnsureInfoActivity::class.java)
                intent.putExtra("orderCode", data.orderCode)
                intent.putExtra("serviceUrl", mDetail?.service)
                startActivity(intent)
            })
        }
    }

    /**
     * Null data is ignored, and the dialog was already dismissed by the observer. mDetail is
     * stored first because setCut, at the end, reads it.
     */
    private fun handleData(data: DoctorDetail?) {
        data?.let {
            mDetail = it
            // Rebuilt on every detail delivery, using mId rather than the detail's own id.
            injectDataToViewPager()

            GlideUtitls.loadPhoto(this, findViewById<RoundedImageView>(R.id.iv_portrait), it.pic, false)
            findViewById<TextView>(R.id.tv_nick).text = it.username
            // Online codes: 1 is offline, 2 is online, and any other value is busy. The same code
            // 2 gates the action button in setCut.
            findViewById<TextView>(R.id.tvOnline).setText(
                when (it.online) {
                    1 -> "离线"
                    2 -> "在线"
                    else -> "忙碌中"
                }
            )
            findViewById<TextView>(R.id.tvOnline).setBackgroundResource(
                when (it.online) {
                    1 -> R.drawable.rds3_aaaaaa_bg
                    2 -> R.drawable.rds3_3cd0c1_bg
                    else -> R.drawable.rds3_f6c654_bg
                }
            )
            findViewById<TextView>(R.id.tv_belong).setText(it.department_name)
            findViewById<TextView>(R.id.tv_position).setText(it.title)
            findViewById<TextView>(R.id.tv_number).setText(it.answer_num)
            handleFocus(it.isAttention)
            // Only the first pipe-separated segment is shown as the hospital level. For example,
            // "A|B" shows "A". A null labels field leaves the view as laid out.
            it.labels?.split("|")?.let {
                if (it.isNotEmpty()) {
                    findViewById<TextView>(R.id.tv_hospital_level).setText(it[0])
                    findViewById<TextView>(R.id.tv_hospital_level).visibility = View.VISIBLE
                }
            }
            findViewById<TextView>(R.id.tv_hospital).setText(it.hospital_name)
            // 无评分时按满分显示
            if (it.grade == 0f) {
                it.grade = 10f
            }
            // Grade is on a 10-point scale and the bar shows half of it. For example, 8.6 gives
            // 4.3 stars and the text "8.6分". A grade of 0 has already become 10, which gives 5
            // stars.
            findViewById<AppCompatRatingBar>(R.id.rating_bar).rating = it.grade * 0.5f
            findViewById<TextView>(R.id.tv_score).setText(String.format("%s分", it.grade))

            // Empty pieces are dropped, so "a||b|" yields [a, b]. A null flag leaves the adapter's
            // previous items.
            it.flag?.split("|")?.let {
                val lable = ArrayList<String>()
                it.forEach {
                    if (it.length > 0)
                        lable.add(it)
                }
                adapterLabel?.resetItem(lable)
            }

            findViewById<TextView>(R.id.tvImgPrice).setText("￥${it.prices}/次")
            findViewById<TextView>(R.id.tvPhonePrice).setText("￥${it.voice_price}/次")
            findViewById<TextView>(R.id.tvVideoPrice).setText(if (it.isFreeClinic == 1) "义诊中" else "￥${it.inquiry_money}/次")
            findViewById<TextView>(R.id.tvReservationPrice).setText("￥${it.offline_money}/次")

            findViewById<TextView>(R.id.tv_goodat).setText(it.speciality)
            findViewById<FoldTextView>(R.id.tv_info).setText(it.intro)

            // A null or non-positive monthly_card hides the consultant row, which is what triggers
            // apply("3").
            if ((it.monthly_card ?: 0.0) > 0.0) {
                findViewById<LinearLayout>(R.id.llConsultants).visibility = (View.VISIBLE)
                findViewById<TextView>(R.id.tvConsultantPrice).setText("${it.monthly_card}")
            } else
                findViewById<LinearLayout>(R.id.llConsultants).visibility = (View.GONE)
            // Runs last so the mode panel picks up the prices just stored in mDetail.
            setCut()
        }
    }

    /**
     * Only the exact string "1" counts as followed. Null or any other value shows the follow
     * prompt.
     */
    private fun handleFocus(isAttention: String?) {
        if ("1" == isAttention) {
            findViewById<TextView>(R.id.tv_focus).setText("已关注")
            findViewById<TextView>(R.id.tv_focus).setBackgroundResource(R.drawable.rds12_5_eaeaea_bg)
            findViewById<TextView>(R.id.tv_focus).setTextColor(ContextCompat.getColor(this, R.color.gray_AAAAAA))
        } else {
            findViewById<TextView>(R.id.tv_focus).setText("+关注")
            findViewById<TextView>(R.id.tv_focus).setBackgroundResource(R.drawable.rds12_5_theme_bg)
            findViewById<TextView>(R.id.tv_focus).setTextColor(ContextCompat.getColor(this, R.color.white))
        }
    }

    /**
     * 向ViewPager中注入数据
     */
    private fun injectDataToViewPager() {
        // Cleared first so repeated detail loads do not pile up extra tabs. The list always ends
        // with the single comment tab.
        fragments.clear()
        fragments.add(Pair("评价", DoctorCommentFragment.newInstance(mId)))
        // The adapter reads the fragments list by index, so getCount and getItem follow whatever
        // the list holds.
        findViewById<ViewPager>(R.id.viewPager).adapter = object : FragmentStatePagerAdapter(this.supportFragmentManager) {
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
        // setupWithViewPager builds the tabs from getPageTitle, here the single comment-tab title.
        findViewById<TabLayout>(R.id.tab_nav).setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))
    }

    /**
     * type "1" adds media and a money value picked from media: "1" sends prices, "2" sends
     * voice_price, and anything else sends inquiry_money. For example, media "2" with voice_price
     * 30 sends money "30". type "3" sends only did and type.
     */
    private fun apply(type: String) {
        if (mDetail == null) {
            return
        }
        if (!checkLogin()) {
            return
        }

        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        builder.addFormDataPart("did", mId)
        builder.addFormDataPart("type", type)
        if (type == "1") {
            builder.addFormDataPart("media", media)
            builder.addFormDataPart(
                "money", (if (media == "1") mDetail?.prices.toString() else (if (media == "2") mDetail?.voice_price.toString()
                else mDetail?.inquiry_money.toString()))
            )
        }

        // The apply result observers in startObserve dismiss this dialog.
        showProgressDialog()
        mViewModel?.apply(builder.build())
    }

    private fun focus() {
        if (mDetail == null) {
            return
        }
        if (!checkLogin()) {
            return
        }
        showProgressDialog()
        // The !! comes after the null check above, within the same call.
        mViewModel?.focus(mDetail!!.id)
    }

    /**
     * 联系客服：打开与该医生的 IM 会话（需登录，且详情已带回医生的 IM 账号）。The chat screen needs
     * the IM client signed in, so a user who has not chatted yet is first signed in with the IM
     * account the server hands out, as the consultant and green-pass screens do.
     */
    private fun startService() {
        // Requires login, then an IM account on the doctor. A missing or empty hx_username returns
        // silently.
        if (!checkLogin()) return
        val doctor = mDetail?.hx_username?.takeIf { it.isNotEmpty() } ?: return
        // If the IM client already holds a session, the chat opens directly.
        if (EMClient.getInstance().isLoggedInBefore) {
            EaseUtils.intoChat(this, doctor, 1, 0)
            return
        }
        showProgressDialog()
        // huanXinRegister hands back account credentials, which are then used to sign in. On
        // SUCCESS it enables auto login, opens the local database keyed by that username and sets
        // user info, all before entering the chat. Other statuses, such as loading, are ignored.
        // Each tap registers a new observer on a new login observable.
        mViewModel.huanXinRegister { info ->
            mViewModel.getLoginObservable(info.username, info.password).observe(this) { resource ->
                when (resource?.status) {
                    Resource.Status.SUCCESS -> {
                        dismissProgressDialog()
                        EaseHelper.getInstance().autoLogin = true
                        WestDbHelper.getInstance(AppContext.getInstance()).initDb(info.username)
                        EaseUtils.setUserInfo()
                        EaseUtils.intoChat(this, doctor, 1, 0)
                    }
                    Resource.Status.ERROR -> {
                        dismissProgressDialog()
                        SimpleToast.show("聊天登录失败，请稍后重试")
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * Does nothing until the detail has supplied a hospital_id.
     */
    private fun goHospital() {
        mDetail?.hospital_id?.let {
            val intent = Intent(this, HospitalDetailActivity::class.java)
            intent.putExtra("hospitalId", it)
            startActivity(intent)
        }
    }

    /**
     * Requires the detail to be loaded and the user to be logged in.
     */
    private fun goMyApply() {
        if (mDetail == null) {
            return
        }
        if (!checkLogin()) {
            return
        }
        val intent = Intent(this, MyApplyActivity::class.java)
        startActivity(intent)
    }

    override fun onBackPressed() {
        // When the video player reports that it handled the back press, the activity stays open.
        if (Jzvd.backPress()) {
            return
        }
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        // Stops and releases every video player whenever the screen leaves the foreground.
        Jzvd.releaseAllVideos();
    }
}
