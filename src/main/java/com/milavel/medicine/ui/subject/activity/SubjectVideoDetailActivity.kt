/*
 * Shows one video subject, identified by the id in the launching bundle, and handles actions on
 * it. getData asks the view model for the detail. The observers registered in startObserve then
 * dismiss the progress dialog and update the views. Follow, collect, comment and buy first check
 * that the detail has loaded and that the user is logged in, then show a progress dialog and call
 * the view model. When the result comes back, the matching observer updates the shared mDetail in
 * place instead of fetching it again. Reply targets come from the comment list fragment through
 * callback(). The player is released on pause, and the detail is reloaded on every resume.
 */
package com.milavel.medicine.ui.subject.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.graphics.drawable.DrawableCompat
import androidx.lifecycle.Observer

import cn.jzvd.Jzvd

import com.google.android.flexbox.FlexboxLayout
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable
import com.milavel.base.share.ShareDialog
import com.milavel.base.utils.BitmapUtils
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.StringUtils
import com.milavel.base.utils.TDevice
import com.milavel.base.view.BottomSheetBar
import com.milavel.base.view.MyJzvdStd
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.ui.doctor.activity.DoctorDetailActivity
import com.milavel.medicine.ui.qa.fragment.SubjectCommentListFragment
import com.milavel.medicine.ui.search.activity.SearchCommonActivity
import com.milavel.medicine.ui.search.activity.SearchParam
import com.milavel.medicine.ui.search.activity.Type
import com.milavel.medicine.ui.shop.activity.PayActivity
import com.milavel.medicine.ui.shop.activity.PayParams
import com.milavel.medicine.ui.subject.bean.SubjectDetail_
import com.milavel.medicine.ui.subject.bean.VideoRefreshEvent
import com.milavel.medicine.ui.subject.viewmodel.SubjectDetailViewModel
import com.milavel.medicine.view.DoctorCircleView
import com.milavel.medicine.view.SubjectExpandItemsLayout

import io.github.iamyours.flingappbarlayout.AppBarLayout

import okhttp3.MultipartBody

import org.greenrobot.eventbus.Subscribe

class SubjectVideoDetailActivity : BaseVMActivity<SubjectDetailViewModel>(), View.OnClickListener, ShareDialog.OnShareClickListener,
    CommentCallback {

    /**
     * Subject id taken from the "param" extra. It is used for the detail, collect, comment and buy
     * requests and for the comment list fragment. If it is empty, initBundle rejects the screen.
     */
    private var mId: String = ""

    /**
     * Last loaded detail. It stays null until the first success_ result arrives, and the action
     * methods return early while it is null.
     */
    private var mDetail: SubjectDetail_? = null

    /**
     * Created in initWidget. onRefresh and the comment observer both call onRefreshing on it, so
     * neither may run before initWidget.
     */
    private lateinit var mFragment: SubjectCommentListFragment

    /**
     * Built on the first successful share() and then reused. onResume and onRefresh hide its
     * progress dialog and dismiss it.
     */
    private var mShareDialog: ShareDialog? = null

    /**
     * Bottom comment input. It is created in initWidget, and its commit listener calls comment(),
     * which reads the bar's text.
     */
    private lateinit var mSheetBar: BottomSheetBar
    /**
     * Reply target sent with the next comment. When both this and mByid are null, the comment is
     * posted at top level.
     */
    private var mPid: String? = null
    private var mByid: String? = null

    override fun getContentView(): Int = R.layout.activity_subject_detail_

    /**
     * Remembers which comment is being answered. comment() sends pid and byid only when they are
     * non-null, and they are cleared when a top-level comment is started from the hint.
     */
    override fun callback(pid: String, byid: String?) {
        mPid = pid
        mByid = byid
        mSheetBar.show("我来评论...")
    }

    override fun onReport() {}

    /**
     * Collapses the app bar back to its top offset, reloads the detail and the comment list, and
     * closes any open share dialog.
     */
    override fun onRefresh() {
        backTop()
        getData()
        mFragment.onRefreshing()
        mShareDialog?.hideProgressDialog()
        mShareDialog?.dismiss()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.layout_money, R.id.view_buy -> {
                buy()
            }
            R.id.tv_hint -> {
                if (mDetail == null) return

                if (!checkLogin()) return

                // Clears the reply target so that ids from an earlier callback() are not sent with
                // a new top-level comment.
                mPid = null
                mByid = null
                mSheetBar.show("我来评论...")
            }
            R.id.iv_share -> {
                share()
            }
            R.id.bt_focus -> {
                focus()
            }
            R.id.iv_collect -> {
                collect()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
    }

    override fun providerVMClass(): Class<SubjectDetailViewModel> = SubjectDetailViewModel::class.java

    override fun initBundle(bundle: Bundle?): Boolean {
        // The "" default and the elvis operator together turn both a null bundle and a missing key
        // into an empty id.
        mId = bundle?.getString("param", "") ?: ""
        if (TextUtils.isEmpty(mId)) {
            SimpleToast.show("ID IS NULL")
            // Returns false after the toast and skips super, so the base class's bundle handling
            // never runs for an empty id.
            return false
        }
        return super.initBundle(bundle)
    }

    override fun startObserve() {
        super.startObserve()
        // Each detail result replaces mDetail and redraws the screen through handleData.
        mViewModel.success_.observe(this, Observer {
            dismissProgressDialog()
            handleData(it)
        })

        // The emitted value is not read. The local is_attention flag is flipped from its old
        // value, so "1" becomes "0" and anything else becomes "1". The follow button is then
        // restyled from the new value.
        mViewModel.focus.observe(this, Observer {
            dismissProgressDialog()
            mDetail?.apply {
                if ("1" == doctorInfo.is_attention) {
                    SimpleToast.show("取消关注成功")
                    mDetail?.doctorInfo?.is_attention = "0"
                } else {
                    SimpleToast.show("关注成功")
                    mDetail?.doctorInfo?.is_attention = "1"
                }
                handleFocus(doctorInfo.is_attention)
            }
        })

        // Works like the follow observer: is_collection is toggled locally, and the bottom icon is
        // then chosen from the new value.
        mViewModel.collect.observe(this, Observer {
            dismissProgressDialog()
            mDetail?.apply {
                if ("1" == data.is_collection) {
                    SimpleToast.show("取消收藏成功")
                    mDetail?.data?.is_collection = "0"
                } else {
                    SimpleToast.show("收藏成功")
                    mDetail?.data?.is_collection = "1"
                }

                if ("1" == data.is_collection) {
                    findViewById<ImageView>(R.id.iv_collect).setImageResource(R.mipmap.ic_bottom_collected)
                } else {
                    findViewById<ImageView>(R.id.iv_collect).setImageResource(R.mipmap.ic_bottom_collect)
                }
            }
        })

        // The badge is updated locally instead of reloading the detail. For example, commentsNum 4
        // becomes 5 and the badge is shown with "5", while the fragment reloads its own list.
        mViewModel.comment.observe(this, Observer {
            dismissProgressDialog()
            mSheetBar.show("我来评论...")
            mSheetBar.dismiss()
            SimpleToast.show("评论成功")
            mFragment.onRefreshing()
            mDetail?.data?.apply {
                this.commentsNum += 1
                findViewById<TextView>(R.id.nav_tv_dot).visibility = View.VISIBLE
                findViewById<TextView>(R.id.nav_tv_dot).text = this.commentsNum.toString()
            }
        })

        // Opens PayActivity with the order number and business type wrapped in PayParams under the
        // "param" extra.
        mViewModel.buyData.observe(this, Observer {
            dismissProgressDialog()
            SimpleToast.show("下单成功, 请去支付")

            val bean = PayParams(it.orderSn, it.businessType)
            val i = Intent(this, PayActivity::class.java)
            i.putExtra("param", bean)
            startActivity(i)
        })
    }

    override fun initWidget() {
        super.initWidget()
        // Makes the top bar transparent and tints the back icon white; the back icon finishes the
        // activity. The right three-dot button runs the same share() as iv_share.
        findViewById<QMUITopBarLayout>(R.id.topbar)?.apply {
            setTitle("")
            setBackgroundDividerEnabled(false)
            setBackgroundColor(resources.getColor(R.color.transparent))
            val mGiftImage: QMUIAlphaImageButton = addLeftImageButton(
                R.mipmap.ic_back_black,
                QMUIViewHelper.generateViewId()
            )
            DrawableCompat.setTint(mGiftImage.drawable, Color.parseColor("#FFFFFF"))
            mGiftImage.setOnClickListener {
                finish()
            }

            addRightImageButton(R.mipmap.ic_top_three_dot, QMUIViewHelper.generateViewId())
                .setOnClickListener {
                    share()
                }
        }

        findViewById<TextView>(R.id.tv_hint).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_share).setOnClickListener(this)
        findViewById<QMUIRoundButton>(R.id.bt_focus).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_collect).setOnClickListener(this)

        findViewById<ConstraintLayout>(R.id.layout_money).setOnClickListener(this)
        findViewById<QMUIRoundButton>(R.id.view_buy).setOnClickListener(this)

        // Tapping the author card opens the doctor's detail screen with the doctor id. Nothing
        // happens while mDetail or its doctorInfo is null.
        findViewById<ConstraintLayout>(R.id.background).setOnClickListener {
            mDetail?.doctorInfo?.apply {
                val id = this.id
                val i = Intent(this@SubjectVideoDetailActivity, DoctorDetailActivity::class.java)
                i.putExtra("param", id)
                startActivity(i)
            }
        }

        mSheetBar = BottomSheetBar.delegation(this).apply {
            setCommitListener {
                comment()
            }
        }
        // These three sections are made visible here. handleData later hides "background" again
        // unless utype is "1".
        findViewById<ConstraintLayout>(R.id.background).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tab_nav).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.clBottom).visibility = View.VISIBLE

        // The activity passes itself as the fragment's CommentCallback, so tapping reply on a
        // comment in the list calls callback().
        mFragment = SubjectCommentListFragment.newInstance(mId, this)
        addFragment(com.milavel.base.R.id.fragment_container, mFragment)
    }

    override fun initData() {
        super.initData()
    }

    /**
     * The progress dialog shown here is dismissed by the success_ observer.
     */
    private fun getData() {
        showProgressDialog()
        mViewModel?.getDetail_(mId)
    }

    @SuppressLint("SetTextI18n")
    private fun handleData(data: SubjectDetail_) {

        mDetail = data

        data.data?.apply {
            findViewById<TextView>(R.id.tv_title).text = this.title
            if ("1" == this.is_original) {
                findViewById<QMUIRoundButton>(R.id.tv_original).visibility = View.VISIBLE
                findViewById<QMUIRoundButton>(R.id.tv_original).text = "原创版权"
            } else {
                findViewById<QMUIRoundButton>(R.id.tv_original).visibility = View.GONE
            }
            // Sets up the player with the video URL and an empty title, then loads the poster
            // image from pic into the player's thumbnail.
            findViewById<MyJzvdStd>(R.id.video_view).setUp(this.video_url, "", 0)
            GlideUtitls.loadPhoto(this@SubjectVideoDetailActivity, findViewById<MyJzvdStd>(R.id.video_view).thumbImageView, this.pic, false)

            // Paid items show the price banner, and tapping that banner starts buy(). Free items
            // hide it.
            if (!isFree()) {
                findViewById<ConstraintLayout>(R.id.layout_money).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_sum).text =
                    String.format("付费视频：%s￥即可永久观看", this.price)
            } else {
                findViewById<ConstraintLayout>(R.id.layout_money).visibility = View.GONE
            }


            findViewById<TextView>(R.id.tv_content).text = this.intro

            findViewById<TextView>(R.id.tv_time).text = StringUtils.stampToDate2(this.add_time)
            findViewById<TextView>(R.id.tv_count).text = this.click_num


            // Labels are separated by "|" and empty pieces are dropped, so "a||b|" gives [a, b].
            // When nothing remains, the flexbox is left as it was instead of being cleared.
            var labels = this.labels.split("|").filter { it.isNotEmpty() }

            if (labels.isNotEmpty()) {
                freshLocal(findViewById(R.id.flex_label), labels)
            }

            //Recommended items
            findViewById<SubjectExpandItemsLayout>(R.id.layout_expand).setData(data?.recommend)

            //Reply
            if (this.commentsNum > 0) {
                findViewById<TextView>(R.id.nav_tv_dot).visibility = View.VISIBLE
                findViewById<TextView>(R.id.nav_tv_dot).text = this.commentsNum.toString()
            } else {
                findViewById<TextView>(R.id.nav_tv_dot).visibility = View.GONE
                findViewById<TextView>(R.id.nav_tv_dot).text = "0"
            }

            if ("1" == this.is_collection) {
                findViewById<ImageView>(R.id.iv_collect).setImageResource(R.mipmap.ic_bottom_collected)
            } else {
                findViewById<ImageView>(R.id.iv_collect).setImageResource(R.mipmap.ic_bottom_collect)
            }
        }

        // The author card is shown only when utype is "1". Its fields are filled only when the
        // doctor id is non-empty.
        if ("1" == data.data.utype) {
            findViewById<ConstraintLayout>(R.id.background).visibility = View.VISIBLE
            data.doctorInfo?.apply {
                if (!this.id.isNullOrEmpty()) {
                    //头像
                    findViewById<DoctorCircleView>(R.id.iv_portrait).setData(this.pic, this.id)
                    //昵称
                    findViewById<TextView>(R.id.tv_nick).text = this.username
                    //隶属医院
                    findViewById<TextView>(R.id.tv_belong).text = this.hname
                    //擅长内容
                    if (!this.speciality.isNullOrEmpty()) {
                        findViewById<TextView>(R.id.tv_label_01).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_good_at).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_good_at).text = this.speciality
                    } else {
                        findViewById<TextView>(R.id.tv_label_01).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_good_at).visibility = View.GONE
                    }
                    handleFocus(is_attention)
                }
            }

        } else {
            findViewById<ConstraintLayout>(R.id.background).visibility = View.GONE
        }

    }

    /**
     * "1" shows the followed text on a grey background. Any other value, including null, shows the
     * follow text on a yellow background. The cast requires the button's background to be a
     * QMUIRoundButtonDrawable, and anything else throws ClassCastException.
     */
    private fun handleFocus(is_attention: String?) {
        var bgBtn = findViewById<QMUIRoundButton>(R.id.bt_focus).background
        var qMUIRoundButtonDrawable = bgBtn as QMUIRoundButtonDrawable
        if ("1" == is_attention) {
            findViewById<QMUIRoundButton>(R.id.bt_focus).text = "已关注"
            qMUIRoundButtonDrawable.setBgData(BitmapUtils.createColorStateList(
                Color.parseColor("#E4E4E4"),
                Color.parseColor("#E4E4E4"),
                Color.parseColor("#E4E4E4"),
                Color.parseColor("#E4E4E4")
            ))
        } else {
            findViewById<QMUIRoundButton>(R.id.bt_focus).text = "+ 关注"
            qMUIRoundButtonDrawable.setBgData(BitmapUtils.createColorStateList(
                Color.parseColor("#F6C654"),
                Color.parseColor("#F6C654"),
                Color.parseColor("#F6C654"),
                Color.parseColor("#F6C654")
            ))
        }
        // The drawable that was changed is assigned back to the button as its background.
        findViewById<QMUIRoundButton>(R.id.bt_focus).background = qMUIRoundButtonDrawable
    }

    /**
     * Inflates one label chip. The label is stored as the chip's tag, and tapping the chip opens
     * the common search for videos with that label text.
     */
    private fun addItem(flexbox: FlexboxLayout, str: String, params: ViewGroup.LayoutParams) {
        var view = LayoutInflater.from(this).inflate(
            R.layout.item_list_subject_label,
            null, // 这里之所以为Null，是因为后面会给此项设置LayoutParams。
            false
        ) as QMUIRoundButton
        view.text = str
        view.tag = str
        view.setOnClickListener {
            val param = SearchParam(Type.TYPE_VIDEO, it.tag.toString())
            val i = Intent(this, SearchCommonActivity::class.java)
            i.putExtra("param", param)
            startActivity(i)
        }

        flexbox.addView(view, params)
    }

    /**
     * Removes the old chips first, so that detail reloads on every onResume do not pile up
     * duplicates. The same params object is passed to every chip.
     */
    private fun freshLocal(flexbox: FlexboxLayout, data: List<String>) {
        flexbox.removeAllViews()

        val params = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Sets 5dp above and below each chip, 10dp on its right and none on its left.
        params.setMargins(0, TDevice.dipToPx(resources, 5F), TDevice.dipToPx(resources, 10F), TDevice.dipToPx(resources, 5F)) //left,top,right,bottom

        data.forEach { str ->

            addItem(flexbox, str, params)
        }
    }

    /**
     * Does nothing until the detail has loaded. The dialog captures title, intro, pic and h5_url
     * when it is first built, and later detail reloads do not change what it shares.
     */
    private fun share() {
        mDetail?.apply {
            if ("1" == this.data.is_free) {
                SimpleToast.show("付费视频禁止分享！")
            } else {
                if (mShareDialog == null) {
                    val title = mDetail?.data?.title
                    val content = mDetail?.data?.intro
                    TextUtils.isEmpty(title)
                    TextUtils.isEmpty(content)
                    mShareDialog =
                        ShareDialog(
                            this@SubjectVideoDetailActivity,
                            "123",
                            this@SubjectVideoDetailActivity,
                            true
                        )
                            .title(this.data.title)
                            .content(this.data.intro)
                            .imageUrl(this.data.pic)
                            .url(this.data.h5_url)
                            .with()
                }

                mShareDialog?.show()
            }
        }
    }

    @Subscribe
    fun refresh(event: VideoRefreshEvent) {
        getData()
    }

    /**
     * Asks the view model to toggle following the doctor. mDetail was checked above, so the !!
     * only fails if doctorInfo's id is missing.
     */
    private fun focus() {
        if (mDetail == null) return

        if (!checkLogin()) return

        showProgressDialog()
        mViewModel?.run {
            focus(mDetail!!.doctorInfo.id)
        }
    }

    /**
     * Sends the subject id with the fixed second argument "2", the same value that comment() sends
     * as utype. The collect observer handles the result.
     */
    private fun collect() {
        if (mDetail == null) return

        if (!checkLogin()) return

        showProgressDialog()
        mViewModel?.run {
            collect(mId, "2")
        }
    }

    /**
     * Posts a multipart form with id, utype and content. pid and byid are added only when
     * callback() has set them, which makes the comment a reply. An empty input shows a toast and
     * sends nothing.
     */
    private fun comment() {
        if (mDetail == null) return

        if (!checkLogin()) return

        val s = mSheetBar.commentText
        if (TextUtils.isEmpty(s)) {
            SimpleToast.show("请输入评论内容")
            return
        }

        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("id", mId)
            .addFormDataPart("utype", "2")
            .addFormDataPart("content", s)

        mPid?.apply {
            builder.addFormDataPart("pid", this)
        }
        mByid?.apply {
            builder.addFormDataPart("byid", this)
        }
        showProgressDialog()
        mViewModel?.run {
            comment(builder.build())
        }
    }

    /**
     * Reloads the detail every time the screen comes to the foreground, including right after
     * creation. It also closes any leftover share dialog.
     */
    override fun onResume() {
        super.onResume()
        getData()
        mShareDialog?.hideProgressDialog()
        mShareDialog?.dismiss()
    }

    /**
     * Expands the app bar by setting the behavior's offset back to 0. This happens only when the
     * behavior is Material's AppBarLayout.Behavior and the offset is not already 0.
     */
    private fun backTop() {
        var param = findViewById<AppBarLayout>(R.id.layout_appbar).layoutParams
        var behavior = (param as CoordinatorLayout.LayoutParams).behavior
        if (behavior is com.google.android.material.appbar.AppBarLayout.Behavior) {
            val topAndBottomOffset = behavior.topAndBottomOffset
            if (topAndBottomOffset != 0) {
                behavior.topAndBottomOffset = 0
            }
        }
    }

    /**
     * Requests an order for this subject. The buyData observer then opens the payment screen.
     */
    private fun buy() {
        if (mDetail == null) return

        if (!checkLogin()) return

        showProgressDialog()
        mViewModel.buy(mId)

    }

    override fun onBackPressed() {
        // When the player handles the back press itself, the activity is not finished.
        if (Jzvd.backPress()) {
            return
        }
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        // Stops and releases every video player whenever the activity leaves the foreground.
        Jzvd.releaseAllVideos()
    }
}
