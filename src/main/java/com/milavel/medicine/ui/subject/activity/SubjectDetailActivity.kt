/*
 * Shows one subject article, identified by the "param" extra, together with its comment list.
 * getData asks SubjectDetailViewModel for the detail, and handleData fills the title, body, tags,
 * recommendations, counters and doctor card. User actions (comment, collect, follow, the three
 * usefulness buttons, share) show a progress dialog and call a view model method. The LiveData
 * observers set up in startObserve dismiss the dialog and patch both the cached mDetail and the
 * views. mDetail is the shared state: most actions return early until a detail has been stored.
 * mPid and mByid carry a reply target from the comment fragment into the next submitted comment.
 */
package com.milavel.medicine.ui.subject.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.graphics.drawable.DrawableCompat

import com.google.android.flexbox.FlexboxLayout
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable
import com.milavel.base.share.ShareDialog
import com.milavel.base.utils.BitmapUtils
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.StringUtils
import com.milavel.base.utils.TDevice
import com.milavel.base.view.BottomSheetBar
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.ui.doctor.activity.DoctorDetailActivity
import com.milavel.medicine.ui.qa.fragment.SubjectCommentListFragment
import com.milavel.medicine.ui.search.activity.SearchCommonActivity
import com.milavel.medicine.ui.search.activity.SearchParam
import com.milavel.medicine.ui.search.activity.Type
import com.milavel.medicine.ui.subject.bean.SubjectDetail
import com.milavel.medicine.ui.subject.viewmodel.SubjectDetailViewModel
import com.milavel.medicine.view.DoctorCircleView
import com.milavel.medicine.view.SubjectContentItemsLayout
import com.milavel.medicine.view.SubjectExpandItemsLayout

import io.github.iamyours.flingappbarlayout.AppBarLayout

import okhttp3.MultipartBody

/**
 * Handles its own clicks, receives share dialog callbacks, and receives reply requests from
 * SubjectCommentListFragment through CommentCallback.
 */
class SubjectDetailActivity : BaseVMActivity<SubjectDetailViewModel>(), View.OnClickListener,
    ShareDialog.OnShareClickListener, CommentCallback {

    /**
     * Subject id read in initBundle. It is passed to the detail, collect, comment and use requests
     * and to the comment fragment.
     */
    private var mId: String = ""
    /**
     * Null until the first non-null detail reaches handleData. Comment, collect and focus do
     * nothing while it is null.
     */
    private var mDetail: SubjectDetail? = null
    private lateinit var mSheetBar: BottomSheetBar
    /**
     * Reply target set by callback and cleared by the sheet bar listener. When both are null,
     * comment() sends a top-level comment without the pid/byid form parts.
     */
    private var mPid: String? = null
    private var mByid: String? = null
    /**
     * Created on the first share and reused afterwards. onResume and onRefresh hide its progress
     * dialog and dismiss it.
     */
    private var mShareDialog: ShareDialog? = null
    /**
     * Assigned in initWidget, so onRefresh and the comment observer require initWidget to have run
     * first.
     */
    private lateinit var mFragment: SubjectCommentListFragment

    /**
     * Called by the comment fragment when a reply is started. Unlike the tv_hint path, it opens
     * the input sheet without checking mDetail or login.
     */
    override fun callback(pid: String, byid: String?) {
        mPid = pid
        mByid = byid
        mSheetBar.show("我来评论...")
    }

    override fun onReport() {

    }

    /**
     * Resets the app bar offset, reloads the detail and the comment list, then closes any share
     * dialog.
     */
    override fun onRefresh() {
        backTop()
        getData()
        mFragment.onRefreshing()
        // The receiver is nullable, so each call goes through this?.
        mShareDialog.apply {
            this?.hideProgressDialog()
            this?.dismiss()
        }
    }

    /**
     * The status codes 1, 2 and 3 sent by use() come back through statusData and select the branch
     * that styles the matching button.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            // Opening the sheet here does not reset mPid/mByid. A reply target left over from
            // callback is only cleared by the sheet bar listener.
            R.id.tv_hint -> { // 输入评论
                if (null == mDetail) {
                    return
                }
                if (!checkLogin()) {
                    return
                }
                mSheetBar.show("我来评论...")
            }
            R.id.iv_share -> { // 分享
                share()
            }
            R.id.iv_collect -> { // 收藏
                collect()
            }
            R.id.bt_focus -> { // 关注
                focus()
            }
            R.id.bt_use -> {
                use(1)
            }
            R.id.bt_useing -> {
                use(2)
            }
            R.id.bt_unuse -> {
                use(3)
            }
        }
    }

    /**
     * A missing bundle and a missing key both give "". An empty id shows a toast and returns false
     * instead of calling super.
     */
    override fun initBundle(bundle: Bundle?): Boolean {
        mId = bundle?.getString("param", "") ?: ""
        if (TextUtils.isEmpty(mId)) {
            SimpleToast.show("ID IS NULL")
            return false
        }
        return super.initBundle(bundle)
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.apply {
            // handleData returns at once on null, but the progress dialog is dismissed either way.
            success.observe(this@SubjectDetailActivity, { detail ->
                dismissProgressDialog()
                handleData(detail)
            })
            // The response bean is not read; the local flag is flipped instead. For example,
            // is_attention "1" becomes "0" and the button switches to its unfollowed look.
            focus.observe(this@SubjectDetailActivity, { bean ->
                dismissProgressDialog()
                mDetail?.apply {
                    if ("1" == doctorInfo.is_attention) {
                        SimpleToast.show("取消关注成功")
                        doctorInfo.is_attention = "0"
                    } else {
                        SimpleToast.show("关注成功")
                        doctorInfo.is_attention = "1"
                    }
                    handleFocus(doctorInfo.is_attention)
                }
            })
            // The local is_collection is flipped the same way ("1" to "0" or any other value to
            // "1"), and the icon is chosen from the new value.
            collect.observe(this@SubjectDetailActivity, { bean ->
                dismissProgressDialog()
                mDetail?.apply {
                    if ("1" == data.is_collection) {
                        SimpleToast.show("取消收藏成功")
                        data.is_collection = "0"
                    } else {
                        SimpleToast.show("收藏成功")
                        data.is_collection = "1"
                    }

                    if ("1" == data.is_collection) {
                        findViewById<ImageView>(R.id.iv_collect).setImageResource(R.mipmap.ic_bottom_collected)
                    } else {
                        findViewById<ImageView>(R.id.iv_collect).setImageResource(R.mipmap.ic_bottom_collect)
                    }
                }
            })
            // Shows and then dismisses the sheet bar, reloads the comments, and bumps the local
            // count so the badge updates without a new detail request. For example, commentsNum 4
            // becomes 5 and the badge shows 5.
            comment.observe(this@SubjectDetailActivity, {
                dismissProgressDialog()
                mSheetBar.show("我来评论...")
                mSheetBar.dismiss()
                SimpleToast.show("评论成功")
                mFragment.onRefreshing()
                mDetail?.apply {
                    data.commentsNum += 1
                    findViewById<TextView>(R.id.nav_tv_dot).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.nav_tv_dot).text = data.commentsNum.toString()
                }
            })
            // Only confirms success. The button styling comes from statusData.
            use.observe(this@SubjectDetailActivity, {
                dismissProgressDialog()
                SimpleToast.show("操作成功")
            })

            // The value is the status sent by use(). The shown count is the loaded count plus one.
            // For example, useful_num 7 shows as 8 on the chosen button.
            statusData.observe(this@SubjectDetailActivity, {
                when (it) {
                    1 -> {
                        var most = mDetail?.data?.useful_num ?: 0
                        findViewById<ImageView>(R.id.iv_admire).setImageResource(R.mipmap.ic_admired)
                        findViewById<QMUIRoundButton>(R.id.bt_use).setTextColor(resources.getColor(R.color.theme_color))
                        findViewById<QMUIRoundButton>(R.id.bt_use).text = String.format("有用 %s", most + 1)
                        // The as cast throws if the button's background is not a
                        // QMUIRoundButtonDrawable. The stroke is 1dp wide in the same colour for
                        // every state.
                        var drawable = findViewById<QMUIRoundButton>(R.id.bt_use).background as QMUIRoundButtonDrawable
                        drawable.setStrokeData(
                            TDevice.dipToPx(resources, 1f).toInt(),
                            BitmapUtils.createColorStateList(
                                Color.parseColor("#4DD4C5"),
                                Color.parseColor("#4DD4C5"),
                                Color.parseColor("#4DD4C5"),
                                Color.parseColor("#4DD4C5")
                            )
                        )
                        findViewById<QMUIRoundButton>(R.id.bt_use).background = drawable
                        // Disables all three usefulness buttons. handleData does not re-enable
                        // them, so they stay disabled after a later refresh.
                        forbidden()
                    }
                    2 -> {
                        findViewById<ImageView>(R.id.iv_useing).setImageResource(R.mipmap.ic_subject_using)
                        findViewById<QMUIRoundButton>(R.id.bt_useing).setTextColor(resources.getColor(R.color.theme_color))
                        var most = mDetail?.data?.uncertain_num ?: 0
                        findViewById<QMUIRoundButton>(R.id.bt_useing).text = String.format("不确定 %s", most + 1)
                        var drawable = findViewById<QMUIRoundButton>(R.id.bt_useing).background as QMUIRoundButtonDrawable
                        drawable.setStrokeData(
                            TDevice.dipToPx(resources, 1f).toInt(),
                            BitmapUtils.createColorStateList(
                                Color.parseColor("#4DD4C5"),
                                Color.parseColor("#4DD4C5"),
                                Color.parseColor("#4DD4C5"),
                                Color.parseColor("#4DD4C5")
                            )
                        )
                        findViewById<QMUIRoundButton>(R.id.bt_useing).background = drawable
                        forbidden()
                    }
                    // Same styling as the other branches. Calling forbidden first has the same
                    // result because it only toggles isEnabled.
                    3 -> {
                        forbidden()
                        findViewById<ImageView>(R.id.iv_unuse).setImageResource(R.mipmap.ic_caied)
                        findViewById<QMUIRoundButton>(R.id.bt_unuse).setTextColor(resources.getColor(R.color.theme_color))
                        var drawable = findViewById<QMUIRoundButton>(R.id.bt_unuse).background as QMUIRoundButtonDrawable
                        drawable.setStrokeData(
                            TDevice.dipToPx(resources, 1f).toInt(),
                            BitmapUtils.createColorStateList(
                                Color.parseColor("#4DD4C5"),
                                Color.parseColor("#4DD4C5"),
                                Color.parseColor("#4DD4C5"),
                                Color.parseColor("#4DD4C5")
                            )
                        )
                        findViewById<QMUIRoundButton>(R.id.bt_unuse).background = drawable
                        var most = mDetail?.data?.useless_num ?: 0
                        findViewById<QMUIRoundButton>(R.id.bt_unuse).text = String.format("没用 %s", most + 1)
                    }
                }
            })
        }
    }

    /**
     * Sets isEnabled to false on the three usefulness buttons; nothing in this class sets it back
     * to true.
     */
    private fun forbidden() {
        findViewById<QMUIRoundButton>(R.id.bt_use).isEnabled = false
        findViewById<QMUIRoundButton>(R.id.bt_useing).isEnabled = false
        findViewById<QMUIRoundButton>(R.id.bt_unuse).isEnabled = false
    }

    override fun providerVMClass(): Class<SubjectDetailViewModel>? {
        return SubjectDetailViewModel::class.java
    }

    override fun getContentView(): Int {
        return R.layout.activity_subject_detail
    }

    /**
     * The top bar's three-dot button also runs share(), the same as iv_share.
     */
    override fun initWidget() {
        super.initWidget()

        var topbar = findViewById<QMUITopBarLayout>(R.id.topbar)
        topbar?.apply {
            setTitle("详情")
            setBackgroundDividerEnabled(true)
            addLeftBackImageButton().setOnClickListener {
                finish()
            }
            var three = addRightImageButton(R.mipmap.ic_top_three_dot, QMUIViewHelper.generateViewId())
            three.setOnClickListener {
                share()
            }
            DrawableCompat.setTint(three.drawable, Color.parseColor("#777777"))
        }

        // 评论
        findViewById<TextView>(R.id.tv_hint).setOnClickListener(this)

        // share
        findViewById<ImageView>(R.id.iv_share).setOnClickListener(this)

        // focused
        findViewById<QMUIRoundButton>(R.id.bt_focus).setOnClickListener(this)

        // collect
        findViewById<ImageView>(R.id.iv_collect).setOnClickListener(this)

        findViewById<QMUIRoundButton>(R.id.bt_use).setOnClickListener(this)
        findViewById<QMUIRoundButton>(R.id.bt_useing).setOnClickListener(this)
        findViewById<QMUIRoundButton>(R.id.bt_unuse).setOnClickListener(this)

        // Opens DoctorDetailActivity with the doctor id under the same "param" key this activity
        // reads. Does nothing until a detail is loaded.
        findViewById<ConstraintLayout>(R.id.background).setOnClickListener {
            mDetail?.apply {
                doctorInfo?.apply {
                    var intent = Intent(this@SubjectDetailActivity, DoctorDetailActivity::class.java)
                    intent.putExtra("param", id)
                    startActivity(intent)
                }
            }
        }

        // 输入评论
        mSheetBar = BottomSheetBar.delegation(this)
        // Submitting the sheet runs comment(). The listener set with setmListener clears the reply
        // target, so the next comment goes out as top-level.
        mSheetBar.apply {
            setCommitListener {
                comment()
            }
            setmListener {
                mPid = null
                mByid = null
            }
        }

        // handleData hides the doctor card again when the doctor data is incomplete.
        findViewById<ConstraintLayout>(R.id.background).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tab_nav).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.clBottom).visibility = View.VISIBLE

        // The fragment gets the subject id and this activity as its CommentCallback.
        mFragment = SubjectCommentListFragment.newInstance(mId, this)
        addFragment(com.milavel.base.R.id.fragment_container, mFragment)
    }

    override fun initData() {
        super.initData()
        getData()
    }

    /**
     * The progress dialog shown here is dismissed by the success observer.
     */
    private fun getData() {
        showProgressDialog()
        mViewModel?.getDetail(mId)
    }

    /**
     * Stores the detail before filling the views, so actions and observers can read it afterwards.
     */
    private fun handleData(data: SubjectDetail?) {
        if (null == data) {
            return
        }
        mDetail = data

        data.data?.run {
            // title
            findViewById<TextView>(R.id.tv_title).text = title

            if ("1" == is_original) {
                findViewById<QMUIRoundButton>(R.id.tv_original).visibility = View.VISIBLE
                findViewById<QMUIRoundButton>(R.id.tv_original).text = "原创版权"
            } else {
                findViewById<QMUIRoundButton>(R.id.tv_original).visibility = View.GONE
            }

            // time
            findViewById<TextView>(R.id.tv_time).text = StringUtils.stampToDate2(add_time)
            // view count
            findViewById<TextView>(R.id.tv_count).text = click_num

            findViewById<SubjectContentItemsLayout>(R.id.content_view).setData(intro, article_pic)

            // source "1" renders intro and article_pic natively. Any other value hides that view
            // and loads detail_url in the web view.
            if ("1" == source) {
                findViewById<com.milavel.medicine.view.OWebView>(R.id.webview).visibility = View.GONE
                findViewById<SubjectContentItemsLayout>(R.id.content_view).visibility =
                    View.VISIBLE
            } else {
                // INVISIBLE (not GONE) keeps the web view in the layout while it loads. It becomes
                // VISIBLE only in the inner callback, after the second load finishes.
                findViewById<com.milavel.medicine.view.OWebView>(R.id.webview).visibility =
                    View.INVISIBLE
                findViewById<SubjectContentItemsLayout>(R.id.content_view).visibility = View.GONE
                findViewById<com.milavel.medicine.view.OWebView>(R.id.webview).loadPayUrlAsync(
                    detail_url
                ) {
                    findViewById<com.milavel.medicine.view.OWebView>(R.id.webview).loadPayUrlAsync(
                        detail_url
                    ) {
                        findViewById<com.milavel.medicine.view.OWebView>(R.id.webview).visibility =
                            View.VISIBLE
                    }
                }
            }

            // The source line is shown only when laiyuan is non-empty.
            if (laiyuan.isNullOrEmpty().not()) {
                findViewById<TextView>(R.id.tv_laiyuan).text = laiyuan
                findViewById<TextView>(R.id.tv_laiyuan).visibility = View.VISIBLE
            }

            // Missing counts show as 0. statusData later shows these values plus one.
            var most = data.data?.useful_num ?: 0
            findViewById<QMUIRoundButton>(R.id.bt_use).text = String.format("有用 %s", most)

            var some = data.data?.uncertain_num ?: 0
            findViewById<QMUIRoundButton>(R.id.bt_useing).text = String.format("不确定 %s", some)

            var few = data.data?.useless_num ?: 0
            findViewById<QMUIRoundButton>(R.id.bt_unuse).text = String.format("无用 %s", few)

            // 标签
            var labels = data.data.labels
            // Labels are split on "|". For example, "a|b" gives two chips. freshLocal removes old
            // chips first, so reloading does not add duplicates.
            if (TextUtils.isEmpty(labels).not()) {
                var sLabels = labels.split("|")
                if (sLabels.isNotEmpty()) {
                    var layout = findViewById<FlexboxLayout>(R.id.flex_label)
                    freshLocal(layout, sLabels)
                }
            }

            // The recommended items come from the top-level detail, not from data.data.
            var sResult = data.recommend
            findViewById<SubjectExpandItemsLayout>(R.id.layout_expand).setData(sResult)

            // When the count is 0 or less, the badge is hidden and its text reset to "0". The
            // comment observer increments the count from this value.
            if (commentsNum > 0) {
                findViewById<TextView>(R.id.nav_tv_dot).visibility = View.VISIBLE
                findViewById<TextView>(R.id.nav_tv_dot).text = commentsNum.toString()
            } else {
                findViewById<TextView>(R.id.nav_tv_dot).visibility = View.GONE
                findViewById<TextView>(R.id.nav_tv_dot).text = "0"
            }

            // Compared without regard to case, unlike the "1" checks elsewhere.
            if ("1".equals(is_collection, true)) {
                findViewById<ImageView>(R.id.iv_collect).setImageResource(R.mipmap.ic_bottom_collected)
            } else {
                findViewById<ImageView>(R.id.iv_collect).setImageResource(R.mipmap.ic_bottom_collect)
            }

        }

        // doctor
        if ("1" != data.data.utype
            || data.doctorInfo.id.isEmpty()
            || data.doctorInfo.username.isNullOrEmpty()
            || data.doctorInfo.pic.isEmpty()
        ) {
            findViewById<ConstraintLayout>(R.id.background).visibility = View.GONE
            return
        }
        findViewById<ConstraintLayout>(R.id.background).visibility = View.VISIBLE
        data.doctorInfo?.apply {
            if (id.isNullOrEmpty()) {
                return
            }
            findViewById<DoctorCircleView>(R.id.iv_portrait).setData(pic, this.id)
            findViewById<TextView>(R.id.tv_nick).text = username
            findViewById<TextView>(R.id.tv_belong).text = hname
            // The "good at" label and its text are shown or hidden together.
            if (speciality.isNullOrEmpty().not()) {
                findViewById<TextView>(R.id.tv_label_01).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_good_at).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_good_at).text = speciality
            } else {
                findViewById<TextView>(R.id.tv_label_01).visibility = View.GONE
                findViewById<TextView>(R.id.tv_good_at).visibility = View.GONE
            }

            // The follow button reflects the loaded is_attention value.
            handleFocus(is_attention)
        }
    }

    /**
     * "1" shows the followed text and background; any other value, including null, shows the
     * follow prompt. The background is cast, so a background of another type throws.
     */
    private fun handleFocus(isFocus: String?) {
        var drawable = findViewById<QMUIRoundButton>(R.id.bt_focus).background
        var drawableBtn = drawable as QMUIRoundButtonDrawable

        if ("1" == isFocus) {
            findViewById<QMUIRoundButton>(R.id.bt_focus).text = "已关注"
            drawableBtn.setBgData(
                BitmapUtils.createColorStateList(
                    Color.parseColor("#E4E4E4"),
                    Color.parseColor("#E4E4E4"),
                    Color.parseColor("#E4E4E4"),
                    Color.parseColor("#E4E4E4")
                )
            )
        } else {
            findViewById<QMUIRoundButton>(R.id.bt_focus).text = "+ 关注"
            drawableBtn.setBgData(
                BitmapUtils.createColorStateList(
                    Color.parseColor("#F6C654"),
                    Color.parseColor("#F6C654"),
                    Color.parseColor("#F6C654"),
                    Color.parseColor("#F6C654")
                )
            )
        }
        findViewById<QMUIRoundButton>(R.id.bt_focus).background = drawableBtn
    }

    /**
     * Inflates one label chip. Its tag holds the label text, and a click opens
     * SearchCommonActivity for article search with that label.
     */
    fun addItem(layout: FlexboxLayout, value: String, params: ViewGroup.LayoutParams) {
        var view =
            LayoutInflater.from(this).inflate(R.layout.item_list_subject_label, null, false)
        (view as QMUIRoundButton).run {
            text = value
            tag = value
            setOnClickListener {
                var param = SearchParam(Type.TYPE_ARTICLE, it.tag.toString())
                var intent = Intent(this@SubjectDetailActivity, SearchCommonActivity::class.java)
                intent.putExtra("param", param)
                this@SubjectDetailActivity.startActivity(intent)
            }
        }

        layout.addView(view, params)
    }

    /**
     * Clears the layout, then adds one chip per entry. All chips share a single params object with
     * 5dp top and bottom margins and a 10dp right margin.
     */
    fun freshLocal(layout: FlexboxLayout, list: List<String>) {

        layout.removeAllViews()

        var params = ViewGroup.MarginLayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        params.setMargins(
            0,
            TDevice.dipToPx(resources, 5f).toInt(),
            TDevice.dipToPx(resources, 10f).toInt(),
            TDevice.dipToPx(resources, 5f).toInt()
        )
        for (item in list) {
            addItem(layout, item, params)
        }
    }

    /**
     * Does nothing until a detail is loaded. The dialog is built once from the title, pic and
     * h5_url of the first detail and reused afterwards. The title is also used as the content
     * text.
     */
    private fun share() {
        mDetail?.apply {
            if (mShareDialog == null) {
                TextUtils.isEmpty(data.title)
                TextUtils.isEmpty(data.intro)
                mShareDialog = ShareDialog(
                    this@SubjectDetailActivity,
                    "123",
                    this@SubjectDetailActivity,
                    true
                )
                    .title(data.title)
                    .content(data.title)
                    .imageUrl(data.pic)
                    .url(data.h5_url)
                    .with()

            }
            mShareDialog?.show()
        }
    }

    /**
     * Needs a loaded detail and a logged-in user. The doctor id comes from the cached detail. The
     * focus observer then flips the local state.
     */
    private fun focus() {
        if (null == mDetail) {
            return
        }

        if (!checkLogin()) {
            return
        }
        showProgressDialog()
        mViewModel?.focus(mDetail!!.doctorInfo.id)
    }

    /**
     * Sends the subject id with "1" for both collecting and uncollecting. The collect observer
     * decides the new local state from the cached flag.
     */
    private fun collect() {
        if (null == mDetail) {
            return
        }
        if (!checkLogin()) {
            return
        }
        showProgressDialog()
        mViewModel?.collect(mId, "1")
    }

    /**
     * Needs a loaded detail, a logged-in user and non-empty text. The form always includes id,
     * utype "2" and content; pid and byid are added only when a reply target is set.
     */
    private fun comment() {
        if (null == mDetail) {
            return
        }

        if (!checkLogin()) {
            return
        }

        var comment = mSheetBar.getCommentText()
        if (TextUtils.isEmpty(comment)) {
            SimpleToast.show("请输入评论内容")
            return
        }

        var multipartBody = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart(
                "id", mId
            )
            .addFormDataPart("utype", "2")
            .addFormDataPart("content", comment)

        if (null != mPid) {
            multipartBody.addFormDataPart("pid", mPid!!)
        }
        if (null != mByid) {
            multipartBody.addFormDataPart("byid", mByid!!)
        }

        showProgressDialog()
        mViewModel?.comment(multipartBody.build())
    }

    /**
     * Returning to the screen hides the share dialog's progress indicator and dismisses the
     * dialog.
     */
    override fun onResume() {
        super.onResume()
        mShareDialog?.apply {
            hideProgressDialog()
            dismiss()
        }
    }

    /**
     * The offset is reset only when the behavior is a material AppBarLayout.Behavior with a
     * non-zero offset; otherwise nothing changes.
     */
    private fun backTop() {
        val params = findViewById<AppBarLayout>(R.id.layout_appbar).layoutParams as CoordinatorLayout.LayoutParams
        val behavior = params.behavior
        if (behavior is com.google.android.material.appbar.AppBarLayout.Behavior) {
            if (behavior.topAndBottomOffset != 0)
                behavior.topAndBottomOffset = 0
        }
    }

    /**
     * Sends status 1, 2 or 3 from onClick. statusData later echoes it back to style the chosen
     * button.
     */
    private fun use(status: Int) {
        showProgressDialog()
        mViewModel?.use(mId, status)
    }

}
