package com.milavel.medicine.ui.qa.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.milavel.base.bean.ErrorBean
import com.milavel.base.bean.Image
import com.milavel.base.config.AccountHelper
import com.milavel.base.media.Util
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.StringUtils
import com.milavel.base.utils.TDevice
import com.milavel.base.utils.drawableImg
import com.milavel.base.view.BottomSheetBar
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.ui.qa.bean.QADetail
import com.milavel.medicine.ui.qa.bean.QARefreshEvent
import com.milavel.medicine.ui.qa.fragment.AnswerListFragment
import com.milavel.medicine.ui.qa.viewmodel.QADetailViewModel
import com.milavel.medicine.ui.search.activity.SearchCommonActivity
import com.milavel.medicine.ui.search.activity.SearchParam
import com.milavel.medicine.ui.search.activity.Type
import kotlinx.android.synthetic.main.activity_qa_detail.*
import okhttp3.MultipartBody
import org.greenrobot.eventbus.Subscribe

/**
 * Screen for one question. It loads the question's detail through QADetailViewModel and renders
 * the header, pictures and labels. It hosts the answer list and posts comments, follow-up replies
 * and best-answer choices back through the view model. It also hands itself as the Callback to
 * AnswerListFragment.newInstance.
 */
class QADetailActivity : BaseVMActivity<QADetailViewModel>(), Callback, View.OnClickListener {

    /**
     * Question id from the "param" extra. initBundle rejects an empty value, and every request
     * below sends it as the "id" form field.
     */
    private var mId: String = ""
    /**
     * Target answer id for the next bottom-sheet submission. Null or empty makes comment() post a
     * new answer; otherwise comment() posts a follow-up reply to that answer. onClick on
     * bt_comment and the append observer reset it to null.
     */
    private var mPid: String? = null
    /**
     * Last loaded detail. It stays null until the success observer delivers a non-null value, and
     * setBest, appendAsk and comment return early while it is null.
     */
    private var mDetail: QADetail? = null

    private lateinit var mSheetBar: BottomSheetBar
    private lateinit var mFragment: AnswerListFragment

    /**
     * 13dp converted to pixels once, on first use, and passed as the icon size when drawing the
     * member icon beside the nickname.
     */
    val dp13: Int by lazy {
        Util.dipTopx(this, 13f)
    }

    /**
     * bt_support opens AskAppendActivity with the question id. bt_comment clears mPid first so the
     * sheet's submission counts as a new answer, not a reply.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.bt_support -> {
                val it = Intent(this, AskAppendActivity::class.java)
                it.putExtra("param", mId)
                startActivity(it)
            }
            R.id.bt_comment -> {
                mPid = null
                mSheetBar.show("我来说两句...")
            }
        }
    }

    /**
     * Only the logged-in user whose id matches the question author's user_id may pick a best
     * answer; anyone else returns silently. The id and pid go out as a multipart form, and the
     * best observer later dismisses the dialog and refreshes the list.
     */
    override fun setBest(pid: String) {
        if (mDetail == null) return
        if (!checkLogin()) {
            return
        }
        val userID = AccountHelper.getUserId()
        val userAt = mDetail?.user_id
        if (!userID.equals(userAt)) {
            return
        }

        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("id", mId).addFormDataPart("pid", pid)
        showProgressDialog()
        //设置最佳回答
        mViewModel.setBest(builder.build())
    }

    /**
     * Uses the same author check as setBest. Instead of sending anything, it stores the answer id
     * in mPid and opens the sheet, so comment() later posts the text as a reply to that answer.
     */
    override fun appendAsk(pid: String) {
        if (mDetail == null) return
        if (!checkLogin()) {
            return
        }
        val userID = AccountHelper.getUserId()
        val userAt = mDetail?.user_id
        if (userID != userAt) {
            return
        }
        mPid = pid
        mSheetBar.show("请输入回复内容")
    }

    /**
     * Shows a toast and returns false when the id is missing; otherwise it returns the base class
     * result.
     */
    override fun initBundle(bundle: Bundle?): Boolean {
        mId = bundle?.getString("param") ?: ""
        if (TextUtils.isEmpty(mId)) {
            SimpleToast.show("ID IS NULL")
            return false
        }
        return super.initBundle(bundle)
    }

    override fun getContentView(): Int {
        return R.layout.activity_qa_detail

    }

    override fun initWidget() {
        super.initWidget()
        topbar.run {
            setTitle("健康问答")
            setBackgroundDividerEnabled(false)
            addLeftBackImageButton().setOnClickListener { finish() }
        }

        // The sheet's commit action calls comment(), which reads the sheet's current text.
        BottomSheetBar.delegation(this).run {
            setCommitListener { comment() }
            setmListener {
            }
            mSheetBar = this
        }
        bt_support.setOnClickListener(this)
        bt_comment.setOnClickListener(this)
    }

    override fun initData() {
        super.initData()
        getData()
    }

    /**
     * Shows the progress dialog before the request; the success observer dismisses it.
     */
    private fun getData() {
        showProgressDialog()
        mViewModel?.run {
            getDetail(mId)
        }
    }

    override fun providerVMClass(): Class<QADetailViewModel> {
        return QADetailViewModel::class.java
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel?.run {
            success.observe(this@QADetailActivity, Observer {
                dismissProgressDialog()
                handleData(it)
            })

            // After a new answer, the count is bumped locally instead of reloading the detail. For
            // example, num 3 becomes 4 and view_count reads "4个回答". The answer list is then
            // refreshed.
            comment.observe(this@QADetailActivity, Observer {
                dismissProgressDialog()
                mSheetBar.show("我来说两句...")
                mSheetBar.dismiss()
                mDetail?.run {
                    num += 1
                    view_count.text = "${num}个回答"
                }
                SimpleToast.show("评论成功")
                mFragment.onRefreshing()
            })
            // mPid is cleared after a reply so the next sheet submission is a new answer again.
            append.observe(this@QADetailActivity, Observer {
                dismissProgressDialog()
                mSheetBar.show("我来说两句...")
                mSheetBar.dismiss()
                SimpleToast.show("回复成功")
                mFragment.onRefreshing()
                mPid = null
            })
            best.observe(this@QADetailActivity, Observer {
                dismissProgressDialog()
                SimpleToast.show("设置成功")
                mFragment.onRefreshing()
            })
        }
    }

    /**
     * For append-ask failures the sheet is shown and then dismissed; other error types go only to
     * the base handler.
     */
    override fun onError(error: ErrorBean) {
        super.onError(error)
        when (error.type) {
            QADetailViewModel.TYPE_APPEND_ASK -> {
                mSheetBar.show("追加问题...")
                mSheetBar.dismiss()
            }
        }
    }

    /**
     * A null result leaves the screen unchanged. Each non-null result stores the detail, creates
     * and adds an AnswerListFragment for this question and author, and fills the header views.
     */
    private fun handleData(it: QADetail?) {
        if (it == null) {
            return
        }
        mDetail = it
        mFragment = AnswerListFragment.newInstance(mId, this, it.user_id)
        addFragment(com.milavel.base.R.id.fragment_container, mFragment)
        GlideUtitls.loadPhoto(this, iv_portrait, it.user_pic, false)
        tv_nick.text = it.user_name
        tv_nick.drawableImg(4, it.getMemberIcon(), dp13)
        // If add_time cannot be parsed or formatted, the exception is swallowed and tv_time keeps
        // its previous text.
        try {
            tv_time.text = StringUtils.formatSomeAgo(StringUtils.stampToDate3(it.add_time))
        } catch (ignored: Exception) {
        }
        tv_question.text = it.content
        if (!TextUtils.isEmpty(it.replenish_content)) {
            tv_question_.visibility = View.VISIBLE
            tv_question_.text = String.format("补充问题：%s", it.replenish_content)
        } else {
            tv_question_.visibility = View.GONE
        }
        // Main pictures come first, then any supplementary pictures, in one list handed to
        // view_item.
        val temp = mutableListOf<Image>()
        temp.addAll(it.pic)
        if (it.replenish_pic?.isNotEmpty() == true) {
            temp.addAll(it.replenish_pic!!)
        }
        view_item.setDatas(temp)

        // Splitting an empty string yields one empty element, so isNotEmpty on the result alone
        // would pass. The extra check on it.labels keeps a lone blank label from being drawn. For
        // example, "a|b" gives two labels and "" gives none.
        val labels = it.labels.split("|").apply {
            if (isNotEmpty()) {
                if (it.labels.isNotEmpty()) {
                    freshLocal(this)
                }
            }
        }
        view_count.text = String.format("%s个回答", it.num)
        // is_replenish "1" hides the supplement button for everyone. Otherwise, only the
        // question's author sees it.
        if ("1" == it.is_replenish) {
            bt_support.visibility = View.GONE
        } else {
            if (it.user_id == AccountHelper.getUserId()) {
                bt_support.visibility = View.VISIBLE
            } else {
                bt_support.visibility = View.GONE
            }
        }
    }

    /**
     * Each label button is inflated without a parent and added to flex_label with the shared
     * params. Its tag holds the label text, which the click handler reads to open
     * SearchCommonActivity with a QA-type search.
     */
    fun addItem(value: String, params: ViewGroup.LayoutParams) {
        LayoutInflater.from(this).inflate(R.layout.item_list_qa_label, null, false).run {
            val textView = this as QMUIRoundButton
            textView.setOnClickListener {
                val searchParam = SearchParam(Type.TYPE_QA, it.tag.toString())
                val intent = Intent(this@QADetailActivity, SearchCommonActivity::class.java)
                intent.putExtra("param", searchParam)
                startActivity(intent)
            }
            textView.text = value
            textView.tag = value
            flex_label.addView(this, params)
        }
    }

    /**
     * Removes old labels first so repeated loads do not duplicate them. Each label gets 0 left,
     * 5dp top, 10dp right and 5dp bottom margins.
     */
    fun freshLocal(list: List<String>) {
        flex_label.removeAllViews()
        val params = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        params.setMargins(
            0,
            TDevice.dipToPx(resources, 5f),
            TDevice.dipToPx(resources, 10f),
            TDevice.dipToPx(resources, 5f)
        )
        list.run {
            forEach {
                addItem(it, params)
            }
        }
    }

    /**
     * Checks, in order, that the detail is loaded, the user is logged in and the text is
     * non-empty. Then it sends the form fields id, type "2", did (the current user id) and
     * content.
     */
    private fun comment() {
        val commentText = mSheetBar.commentText
        if (mDetail == null) {
            return
        }
        if (!checkLogin()) {
            return
        }
        if (TextUtils.isEmpty(commentText)) {
            SimpleToast.show("请输入回答内容！")
            return
        }
        showProgressDialog()

        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("id", mId).addFormDataPart("type", "2")
            .addFormDataPart("did", AccountHelper.getUserId())
            .addFormDataPart("content", commentText.toString())
        val pid = mPid
        // An empty mPid means a new answer. A set mPid adds a pid field and goes through append
        // instead of comment.
        if (pid.isNullOrEmpty()) { //评论
            mViewModel?.comment(builder.build())
        } else {//追问
            builder.addFormDataPart("pid", pid)
            mViewModel?.append(builder.build())
        }
    }


    /**
     * A QARefreshEvent reloads the detail, which runs handleData again through the success
     * observer.
     */
    @Subscribe
    fun onEvent(event: QARefreshEvent) {
        getData()
    }

}
