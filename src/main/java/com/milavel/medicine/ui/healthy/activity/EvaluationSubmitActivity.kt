/*
 * Drives a multi-page questionnaire screen: it loads the questionnaire's groups, shows one group
 * of questions at a time, checks the answers on each page and, after the last page, posts every
 * collected answer as one multipart form. Control runs from initData, which asks the view model
 * for groups; the group observer calls next(), which asks for that group's questions; the question
 * observer builds the page with addView; and the bottom button calls commit, which either moves to
 * the next group or submits. The view builders store their widgets on the question and option
 * objects, and commit later reads its answers back from those same widgets. mIndex, mParams and
 * mTitle carry state from one page to the next, so pages must be answered in order.
 */
package com.milavel.medicine.ui.healthy.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatRadioButton

import chihane.jdaddressselector.AddressSelector
import chihane.jdaddressselector.BottomDialog

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.google.gson.Gson
import com.makeramen.roundedimageview.RoundedImageView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable
import com.milavel.base.media.SelectImageActivity
import com.milavel.base.media.config.SelectOptions
import com.milavel.base.utils.BitmapUtils
import com.milavel.base.utils.FileUtil
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.TDevice
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMActivity
import com.milavel.medicine.ui.healthy.bean.EvalutionQuestion
import com.milavel.medicine.ui.healthy.bean.GroupEvalution
import com.milavel.medicine.ui.healthy.viewmodel.EvalutionSubmitViewModel

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

import okhttp3.MultipartBody

class EvaluationSubmitActivity : BaseVMActivity<EvalutionSubmitViewModel>() {

    /**
     * Screen arguments from the "param" extra; initBundle refuses to go on when this is null or
     * its id is empty, so later code relies on id being present.
     */
    private var mParam: Params? = null
    /**
     * Groups returned by the view model, in the order they are shown.
     */
    private val mGroups = arrayListOf<GroupEvalution>()
    /**
     * Index into mGroups of the page on screen; it starts at -1 so the first next() call moves it
     * to 0.
     */
    private var mIndex = -1
    /**
     * Questions of the current page only, replaced each time addView runs.
     */
    private val mQuestions = arrayListOf<EvalutionQuestion>()
    /**
     * Answers gathered from every page already accepted; this whole list is what gets serialized
     * on submit.
     */
    private val mParams = arrayListOf<CommitParam<out Any>>()
    /**
     * Answers of the current page, rebuilt on each commit attempt and copied into mParams only
     * after every question on the page passes its checks.
     */
    private val mCurrentParams = arrayListOf<CommitParam<out Any>>()
    /**
     * Returns false without calling super when the argument is missing or has an empty id, after
     * showing a toast.
     */
    override fun initBundle(bundle: Bundle?): Boolean {
        mParam = bundle?.getSerializable("param") as? Params
        if (mParam == null || TextUtils.isEmpty(mParam!!.id)) {
            SimpleToast.show("缺少参数")
            return false
        }
        return super.initBundle(bundle)
    }

    /**
     * Sets up the top bar; its back button only closes the screen, so the answers gathered so far
     * are dropped.
     */
    override fun initWidget() {
        super.initWidget()
        findViewById<QMUITopBarLayout>(R.id.topbar)?.apply {
            setTitle("测评")
            setBackgroundDividerEnabled(false)
            addLeftBackImageButton().setOnClickListener {
                finish()
            }
        }
    }

    /**
     * The progress dialog shown here covers loading the first group's questions; the questions
     * observer dismisses it.
     */
    override fun initData() {
        super.initData()
        showProgressDialog()
        if (isInitialized) {
            mParam?.id?.run {
                mViewModel.getGroups(this)
            }
        }
    }

    /**
     * Observers are registered only when isInitialized holds, the same check initData uses before
     * it starts loading.
     */
    override fun startObserve() {
        super.startObserve()
        if (isInitialized) {
            mViewModel?.apply {
                // A new group list replaces the old one and, when it is not empty, next() loads
                // the questions of the group after mIndex.
                groupData.observe(this@EvaluationSubmitActivity) {
                    mGroups.clear()
                    mGroups.addAll(it)
                    if (mGroups.isNotEmpty()) next()
                }
                // Each question list rebuilds the page and hides the dialog shown by initData or
                // next().
                questionsData.observe(this@EvaluationSubmitActivity) {
                    dismissProgressDialog()
                    addView(it)
                }
                // After a successful submit, an empty or null bid opens the allocation screen with
                // a waiting message; otherwise only a success toast shows. The screen closes in
                // both cases.
                commitData.observe(this@EvaluationSubmitActivity) {
                    dismissProgressDialog()
                    if (mParam?.bid.isNullOrEmpty()) {
                        SimpleToast.show("正在为您匹配健康管理师，请耐心等待哦！")
                        startActivity(
                            Intent(
                                this@EvaluationSubmitActivity,
                                CheckAllocationActivity::class.java
                            )
                        )
                    } else {
                        SimpleToast.show("提交成功")
                    }
                    finish()
                }
                // On an error value the screen opens the manager detail screen, passing that value
                // as the "param" extra, and then closes itself.
                errorData.observe(this@EvaluationSubmitActivity) {
                    Intent(
                        this@EvaluationSubmitActivity, HealthyManagerDetailActivity::class.java
                    ).apply {
                        putExtra("param", it)
                        startActivity(this)
                    }
                    finish()
                }
            }
        }
    }

    /**
     * Rebuilds the page for one group: it scrolls back to the top, swaps mQuestions, clears the
     * container, then adds a numbered title and an input for each question by its type. Types "2"
     * and "5" share the checkbox builder, and "4", "6" and "7" share the selector builder. A
     * question of any other type gets only its title, and commit adds no answer for it.
     */
    private fun addView(questions: List<EvalutionQuestion>) {
        findViewById<ScrollView>(R.id.scrollView).scrollTo(0, 0)
        mQuestions.clear()
        mQuestions.addAll(questions)
        findViewById<LinearLayout>(R.id.parent_layout).apply {
            removeAllViews()
            questions.indices.forEach {
                initTitle(questions[it], it)
                when (questions[it].type) {
                    //单选
                    "1" -> {
                        addSingleView(questions[it], it)
                    }

                    //多选
                    "2" -> {
                        addMultiView(questions[it], it)
                    }

                    //填空
                    "3" -> {
                        addEditView(questions[it], it)
                    }

                    //地区选择
                    "4" -> {
                        addSelectView(questions[it], it)
                    }

                    // 多选，“无/否”与其他选项互斥
                    "5" -> {
                        addMultiView(questions[it], it)
                    }

                    //请选择时间
                    "6" -> {
                        addSelectView(questions[it], it)
                    }

                    //请选择日期
                    "7" -> {
                        addSelectView(questions[it], it)
                    }

                    //图片上传
                    "8" -> {
                        addUploadView(questions[it], it)
                    }
                }
            }
        }

        // The button label also tells commit what to do: with 3 groups, mIndex 2 meets 2 >= 3 - 1
        // and shows "提交", while mIndex 0 or 1 shows "下一步".
        addBottomView(if (mIndex >= mGroups.size - 1) "提交" else "下一步")
    }

    /**
     * Moves to the following group, fills the header image, intro, top bar title and group title,
     * and requests that group's questions. It does nothing once the last group is on screen.
     */
    private fun next() {
        if (mIndex < mGroups.size - 1) {
            mIndex += 1
            mGroups[mIndex].apply {
                GlideUtitls.loadPhoto(
                    this@EvaluationSubmitActivity,
                    findViewById<RoundedImageView>(R.id.iv_bg),
                    img,
                    false
                )
                findViewById<TextView>(R.id.tv_content).text = intro
                findViewById<QMUITopBarLayout>(R.id.topbar).setTitle(name)
                // mTitle keeps the latest group name; at submit time it holds the last group's
                // name and is sent as the "title" form field.
                mTitle = name
                findViewById<TextView>(R.id.tv_group_title).text = title
                // The first group's dialog was already shown by initData, so a new one is shown
                // only from the second group on.
                if (mIndex > 0)
                    showProgressDialog()
                // The non-null assertion relies on initBundle having rejected a missing or empty
                // id.
                mViewModel.getQuestions(mParam?.id!!, id)
            }
        }
    }

    /**
     * The star view is visible only for questions whose bt is "1", the same value commit uses to
     * make an answer required; INVISIBLE keeps its space so titles stay aligned.
     */
    private fun initTitle(question: EvalutionQuestion, position: Int) {
        val view =
            LayoutInflater.from(this@EvaluationSubmitActivity)
                .inflate(R.layout.title_evalution_question, null)
        view.apply {
            findViewById<TextView>(R.id.tv_start).visibility =
                if ("1".equals(question.bt, ignoreCase = true)) View.VISIBLE else View.INVISIBLE
            // Numbering is 1-based: the question at index 0 is shown as "1、" followed by its
            // title.
            findViewById<TextView>(R.id.tv_title).text = "${position + 1}、${question.title}"
        }
        findViewById<LinearLayout>(R.id.parent_layout).addView(view)
    }

    /**
     * Adds a tappable upload image for a type "8" question and stores it on the question so the
     * chosen photo can be shown in it.
     */
    private fun addUploadView(question: EvalutionQuestion, position: Int) {
        val uploadView = ImageView(this)
        uploadView.setImageResource(R.mipmap.ic_upload)
        uploadView.setOnClickListener {
            selectPhoto(question, uploadView)
        }
        val layoutParams =
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.gravity = Gravity.LEFT
        question.imageview = uploadView
        findViewById<LinearLayout>(R.id.parent_layout).apply {
            addView(uploadView, layoutParams)
            (uploadView.layoutParams as LinearLayout.LayoutParams).apply {
                gravity = Gravity.LEFT
                setMargins(TDevice.dipToPx(resources, 30.0f), TDevice.dipToPx(resources, 15.0f), 0, 0)
            }
        }
    }

    /**
     * Only the first returned path is used. The answer is a data URI, the
     * "data:image/jpeg;base64," prefix plus the file's Base64 text, saved in question.extra for
     * commit. If the list is empty or the file does not exist, both the answer and the image stay
     * unchanged.
     */
    private fun selectPhoto(question: EvalutionQuestion, view: ImageView) {
        SelectImageActivity.show(
            this,
            SelectOptions.Builder().setSelectCount(1).setHasCam(true)
                .setCallback {
                    if (it.isNotEmpty()) {
                        val file = File(it[0])
                        if (file.exists()) {
                            question.extra = "data:image/jpeg;base64," + FileUtil.fileToBase64(file)
                            GlideUtitls.loadPhoto(this@EvaluationSubmitActivity, view, it[0], false)
                        }
                    }
                }.build()
        )
    }

    /**
     * Builds one tap-to-choose field shared by area, time and date questions; the click handler
     * picks the picker from the question's type, and the chosen value goes to question.extra,
     * which commit reads.
     */
    private fun addSelectView(question: EvalutionQuestion, position: Int) {
        val selectView = TextView(this)
        selectView.hint = "请选择..."
        selectView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f)
        selectView.gravity = Gravity.CENTER_VERTICAL
        selectView.setPadding(
            TDevice.dipToPx(selectView.resources, 10.0f),
            0,
            TDevice.dipToPx(selectView.resources, 10.0f),
            0
        )
        selectView.setCompoundDrawablesWithIntrinsicBounds(
            null,
            null,
            selectView.resources.getDrawable(R.mipmap.ic_evaluation_arrow),
            null
        )
        selectView.setOnClickListener {
            when (question.type) {
                //请选择地区
                "4" -> {
                    selectArea(question, selectView)
                }

                //请选择时间
                "6" -> {
                    selectBirthday(question, selectView, false)
                }

                //请选择日期
                "7" -> {
                    selectBirthday(question, selectView, true)
                }
            }
        }
        question.textview = selectView
        selectView.background = resources.getDrawable(R.drawable.border_round_grey_8)
        findViewById<LinearLayout>(R.id.parent_layout).addView(selectView)
        (selectView.layoutParams as LinearLayout.LayoutParams).apply {
            gravity = Gravity.LEFT
            width = LinearLayout.LayoutParams.MATCH_PARENT
            height = TDevice.dipToPx(resources, 49.0f)
            setMargins(
                TDevice.dipToPx(resources, 30.0f),
                TDevice.dipToPx(resources, 12.0f),
                TDevice.dipToPx(resources, 30.0f),
                0
            )
        }
    }

    /**
     * Shows the area picker in a bottom dialog. The answer joins only the province and city names,
     * with a missing level read as empty, so county and street never reach the answer.
     */
    private fun selectArea(question: EvalutionQuestion, view: TextView) {
        val addressSelector = AddressSelector(this)
        val dialog = BottomDialog(this)
        addressSelector.setOnAddressSelectedListener { province, city, county, street ->
            var area = ""
            area = "${province?.name ?: ""}"
            area += "${city?.name ?: ""}"
            view.text = area
            question.extra = area
            dialog.dismiss()
        }
        dialog.setContentView(addressSelector.view)
        dialog.show()
    }

    /**
     * The six flags pick the picker's columns: year, month and day for a date, or hour, minute and
     * second for a time, matching the two patterns in getTime.
     */
    private fun selectBirthday(question: EvalutionQuestion, view: TextView, isDate: Boolean) {
        val zs = if (isDate) {
            booleanArrayOf(true, true, true, false, false, false)
        } else {
            booleanArrayOf(false, false, false, true, true, true)
        }
        TimePickerBuilder(
            this@EvaluationSubmitActivity
        ) { date, v ->
            question.extra = ((date.time / 1000L).toString())
            view.text = getTime(isDate, date)
        }.setDecorView(findViewById<FrameLayout>(R.id.parent_gather)).setType(zs)
            .setCancelColor(Color.parseColor("#4DD4C5"))
            .setSubmitColor(Color.parseColor("#4DD4C5"))
            .build().show()
    }

    /**
     * Formats the label for the picker: "yyyy-MM-dd" for a date and "HH:mm:ss" for a time, in the
     * device's default locale and time zone.
     */
    private fun getTime(isDate: Boolean, date: Date): String {
        val format: SimpleDateFormat = if (isDate) {
            SimpleDateFormat("yyyy-MM-dd")
        } else {
            SimpleDateFormat("HH:mm:ss")
        }
        return format.format(date)
    }

    /**
     * Reuses the checkbox option layout for a free-text question: the checkbox is hidden, the edit
     * text is turned on and stored as question.edittext, and the unit label shows only when the
     * question has a unit.
     */
    private fun addEditView(question: EvalutionQuestion, position: Int) {
        val view =
            LayoutInflater.from(this@EvaluationSubmitActivity)
                .inflate(R.layout.content_evaluation_multi_question, null)
        view.apply {
            findViewById<EditText>(R.id.et_content).isEnabled = true
            findViewById<CheckBox>(R.id.cb_item).visibility = View.GONE
            question.edittext = findViewById<EditText>(R.id.et_content)
            findViewById<TextView>(R.id.tv_unit).visibility =
                if (TextUtils.isEmpty(question.unit)) View.GONE else View.VISIBLE
            findViewById<TextView>(R.id.tv_unit).text = question.unit
            if (!TextUtils.isEmpty(question.tips)) {
                findViewById<EditText>(R.id.et_content).hint = question.tips
            }
        }

        findViewById<LinearLayout>(R.id.parent_layout).addView(view)
    }

    /**
     * Adds one separately inflated radio button per option. Because they share no RadioGroup, the
     * listener makes the choice single: checking one unchecks every option's button and then
     * re-checks itself. Each pass also sets every option's edit text to match its own button, so
     * only the chosen option's extra text field can be typed in.
     */
    private fun addSingleView(question: EvalutionQuestion, position: Int) {
        question.list.forEach { item ->
            val view =
                LayoutInflater.from(this@EvaluationSubmitActivity)
                    .inflate(R.layout.content_evaluation_single_question, null)
            view.apply {
                findViewById<AppCompatRadioButton>(R.id.rb_item).text = item.title
                findViewById<AppCompatRadioButton>(R.id.rb_item)
                    .setOnCheckedChangeListener { buttonView, isChecked ->
                        if (isChecked) {
                            question.list.forEach {
                                it.button?.isChecked = false
                            }
                            buttonView.isChecked = true
                        }
                        question.list.forEach {
                            it.edittext?.apply {
                                isEnabled = it.button?.isChecked ?: false
                            }
                        }
                    }
                // An option with no tips has no extra text field, so its edittext stays unset and
                // commit reads its text as empty.
                if (TextUtils.isEmpty(item.tips)) {
                    findViewById<EditText>(R.id.et_content).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_unit).visibility = View.GONE
                } else {
                    item.edittext = findViewById<EditText>(R.id.et_content)
                    findViewById<EditText>(R.id.et_content).hint = item.tips
                    findViewById<EditText>(R.id.et_content).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_unit).visibility =
                        if (TextUtils.isEmpty(item.unit)) View.GONE else View.VISIBLE
                }
            }
            // The button is stored after the listener is attached, but the listener reads option
            // buttons only when tapped, and by then every option has one.
            item.button = view.findViewById(R.id.rb_item)
            findViewById<LinearLayout>(R.id.parent_layout).addView(view)
        }
    }

    /**
     * Adds one checkbox per option, for both plain multi-choice (type "2") and the exclusive kind
     * (type "5"). Checking a box turns on that option's own edit text, and unchecking turns it
     * off.
     */
    private fun addMultiView(question: EvalutionQuestion, position: Int) {
        question.list.forEach { item ->
            val view =
                LayoutInflater.from(this@EvaluationSubmitActivity)
                    .inflate(R.layout.content_evaluation_multi_question, null)
            view.apply {
                findViewById<CheckBox>(R.id.cb_item).text = item.title
                item.button = findViewById<CheckBox>(R.id.cb_item)
                findViewById<CheckBox>(R.id.cb_item)
                    .setOnCheckedChangeListener { buttonView, isChecked ->
                        val text = findViewById<EditText>(R.id.et_content)
                        text?.apply {
                            isEnabled = isChecked
                        }
                        // Type "5" rule: an option whose trimmed title is found in "无否" clears
                        // every other option when checked, and checking any other option clears
                        // such options. Example with options "无", "A" and "B": A is checked, then
                        // checking "无" leaves only "无"; checking A again unchecks "无". Unchecking
                        // others runs their listeners with isChecked false, which only turns off
                        // their edit texts.
                        if ("5".equals(question.type, ignoreCase = true)) {
                            val contains = "无否".contains(buttonView.text.toString().trim())
                            if (isChecked && contains) {
                                question.list.forEach {
                                    it.button?.isChecked = false
                                }
                                buttonView.isChecked = true
                            } else
                                if (isChecked) {
                                    question.list.forEach {
                                        if ("无否".contains(it.button?.text.toString().trim())) it.button?.isChecked = false
                                    }
                                }
                        }
                    }
                if (TextUtils.isEmpty(item.tips)) {
                    findViewById<EditText>(R.id.et_content).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_unit).visibility = View.GONE
                } else {
                    item.edittext = findViewById<EditText>(R.id.et_content)
                    findViewById<EditText>(R.id.et_content).hint = item.tips
                    findViewById<EditText>(R.id.et_content).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_unit).visibility =
                        if (TextUtils.isEmpty(item.unit)) View.GONE else View.VISIBLE
                }
            }
            findViewById<LinearLayout>(R.id.parent_layout).addView(view)
        }
    }

    /**
     * Appends the action button at the end of the question list so it scrolls with the page; its
     * label is passed to commit to choose between moving on and submitting.
     */
    private fun addBottomView(title: String) {
        val commitbutton = QMUIRoundButton(this@EvaluationSubmitActivity)
        commitbutton.text = title
        commitbutton.setTextColor(Color.parseColor("#ffffff"))
        val drawable = commitbutton.background as QMUIRoundButtonDrawable
        drawable.setIsRadiusAdjustBounds(true)
        drawable.setBgData(
            BitmapUtils.createColorStateList(
                Color.parseColor("#539CFB"),
                Color.parseColor("#539CFB"),
                Color.parseColor("#539CFB"),
                Color.parseColor("#539CFB")
            )
        )
        findViewById<LinearLayout>(R.id.parent_layout).addView(commitbutton)
        (commitbutton.layoutParams as LinearLayout.LayoutParams).apply {
            width = LinearLayout.LayoutParams.MATCH_PARENT
            height = TDevice.dipToPx(resources, 42.0f)
            setMargins(
                TDevice.dipToPx(resources, 10.0f),
                TDevice.dipToPx(resources, 20.0f),
                TDevice.dipToPx(resources, 10.0f),
                TDevice.dipToPx(resources, 10.0f)
            )
        }
        commitbutton.setOnClickListener {
            commit(title)
        }
    }

    private var mTitle = ""
    /**
     * Checks and collects the current page's answers in question order. Each failed check shows a
     * toast and leaves commit at once; since the returns inside forEach are non-local, they exit
     * commit itself, not only the loop. Nothing from the page reaches mParams until every question
     * passes.
     */
    private fun commit(title: String) {
        mCurrentParams.clear()
        // An empty page does nothing: no answers are added and the page does not change.
        if (mQuestions.isNullOrEmpty()) return
        for (question in mQuestions) {
            when (question.type) {
                "1" -> {
                    // Single choice: type holds the chosen option's title, content holds its extra
                    // text, and extra holds its score, staying "0" when nothing is checked.
                    var isCheck = false
                    var content = ""
                    var extra = "0"
                    var type = ""
                    question.list.forEach {
                        if (it.button?.isChecked == true) {
                            isCheck = true
                            type = it.title
                            content = it.edittext?.text?.toString()?.trim() ?: ""
                            extra = it.score.toString()
                            // An option with tips needs its extra text once it is chosen, whether
                            // or not the question is required.
                            if (!TextUtils.isEmpty(it.tips) && TextUtils.isEmpty(content)) {
                                SimpleToast.show("${it.title} 这道题没有补充内容")
                                return
                            }
                        }
                    }
                    // bt "1" marks a required question; leaving it unanswered stops the whole
                    // commit.
                    if ("1".equals(question.bt, ignoreCase = true) && !isCheck) {
                        SimpleToast.show("${question.title} 这道题没有选择")
                        return
                    }
                    mCurrentParams.add(
                        CommitParam(
                            findViewById<TextView>(
                                R.id.tv_group_title
                            ).text.toString(), question.title, Content(type, content), question.type,
                            question.tips,
                            question.bt, extra, question.unit
                        )
                    )

                }

                "2" -> {
                    // Multi-choice: every checked option adds a Content entry, and the scores add
                    // up to the value sent. Options scoring 2 and 3 send "5".
                    var extra = 0
                    var isCheck = false
                    val contents = arrayListOf<Content>()
                    question.list.forEach {
                        if (it.button?.isChecked == true) {
                            isCheck = true
                            val content = it.edittext?.text?.toString()?.trim() ?: ""
                            val type = it.title
                            if (!TextUtils.isEmpty(it.tips) && TextUtils.isEmpty(content)) {
                                SimpleToast.show("${it.title} 这道题没有补充内容")
                                return
                            }
                            extra += it.score
                            contents.add(Content(type, content))
                        }
                    }
                    if ("1".equals(question.bt, ignoreCase = true) && !isCheck) {
                        SimpleToast.show("${question.title} 这道题没有选择")
                        return
                    }
                    mCurrentParams.add(
                        CommitParam(
                            findViewById<TextView>(R.id.tv_group_title).text.toString(), question.title,
                            contents, question.type, question.tips,
                            question.bt, extra.toString(), question.unit
                        )
                    )
                }

                "3" -> {
                    // Free text is read from the edit text stored by addEditView, and the
                    // question's own score is sent with it.
                    val content = question.edittext?.text?.toString()?.trim() ?: ""
                    if ("1".equals(question.bt, ignoreCase = true) && TextUtils.isEmpty(content)) {
                        SimpleToast.show("${question.title} 这道题没有填写")
                        return
                    }
                    mCurrentParams.add(
                        CommitParam(
                            findViewById<TextView>(R.id.tv_group_title).text.toString(), question.title,
                            content, question.type, question.tips, question.bt, question.score, question.unit
                        )
                    )
                }

                "4" -> {
                    // Area, time, date and image answers all come from question.extra, filled by
                    // the pickers; an unanswered optional one is sent as an empty string.
                    if ("1".equals(question.bt, ignoreCase = true) && TextUtils.isEmpty(question.extra)) {
                        SimpleToast.show("${question.title} 这道题请选择地区")
                        return@commit
                    }
                    mCurrentParams.add(
                        CommitParam(
                            findViewById<TextView>(R.id.tv_group_title).text.toString(), question.title,
                            question.extra ?: "",
                            question.type, question.tips, question.bt, question.score, question.unit
                        )
                    )
                }

                "5" -> {
                    // Same collection as type "2"; the exclusive rule was already enforced by the
                    // checkboxes, so nothing more is checked here.
                    var extra = 0
                    var isCheck = false
                    val contents = arrayListOf<Content>()
                    question.list.forEach {
                        if (it.button?.isChecked == true) {
                            isCheck = true
                            val content = it.edittext?.text?.toString()?.trim() ?: ""
                            val type = it.title
                            if (!TextUtils.isEmpty(it.tips) && TextUtils.isEmpty(content)) {
                                SimpleToast.show("${it.title} 这道题没有补充内容")
                                return
                            }
                            extra += it.score
                            contents.add(Content(type, content))
                        }
                    }
                    if ("1".equals(question.bt, ignoreCase = true) && !isCheck) {
                        SimpleToast.show("${question.title} 这道题没有选择")
                        return
                    }
                    mCurrentParams.add(
                        CommitParam(
                            findViewById<TextView>(R.id.tv_group_title).text.toString(), question.title,
                            contents, question.type, question.tips,
                            question.bt, extra.toString(), question.unit
                        )
                    )
                }

                "6" -> {
                    if ("1".equals(question.bt, ignoreCase = true) && TextUtils.isEmpty(question.extra)) {
                        SimpleToast.show("${question.title} 这道题请选择时间")
                        return@commit
                    }
                    mCurrentParams.add(
                        CommitParam(
                            findViewById<TextView>(R.id.tv_group_title).text.toString(), question.title,
                            question.extra ?: "",
                            question.type, question.tips, question.bt, question.score, question.unit
                        )
                    )
                }

                "7" -> {
                    if ("1".equals(question.bt, ignoreCase = true) && TextUtils.isEmpty(question.extra)) {
                        SimpleToast.show("${question.title} 这道题请选择日期")
                        return@commit
                    }
                    mCurrentParams.add(
                        CommitParam(
                            findViewById<TextView>(R.id.tv_group_title).text.toString(), question.title,
                            question.extra ?: "",
                            question.type, question.tips, question.bt, question.score, question.unit
                        )
                    )
                }

                "8" -> {
                    if ("1".equals(question.bt, ignoreCase = true) && TextUtils.isEmpty(question.extra)) {
                        SimpleToast.show("${question.title} 这道题请上传图片")
                        return@commit
                    }
                    mCurrentParams.add(
                        CommitParam(
                            findViewById<TextView>(R.id.tv_group_title).text.toString(), question.title,
                            question.extra ?: "",
                            question.type, question.tips, question.bt, question.score, question.unit
                        )
                    )
                }
            }
        }
        // Reached only when every question on the page passed, so each page's answers are added
        // once per accepted press.
        mParams.addAll(mCurrentParams)
        when (title) {
            "下一步" -> next()

            "提交" -> {
                // Submitting needs bid and patientId as well as id; all of this page's answers and
                // those before it in mParams go in the JSON "content" field.
                val param = mParam ?: return
                if (param.id.isNullOrEmpty()) {
                    SimpleToast.show("问卷ID为空！")
                    return
                }
                showProgressDialog()
                // Gson serializes mParams, which by this point holds the answers of every group in
                // page order.
                val json = Gson().toJson(mParams)
                val bodyBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("bid", param.bid!!)
                    .addFormDataPart("patientId", param.patientId!!)
                    .addFormDataPart("title", mTitle)
                    .addFormDataPart("qid", param.id!!)
                    .addFormDataPart("content", json)
                mViewModel.commit(bodyBuilder.build())
            }
        }

    }

    /**
     * Layout that must contain the top bar, scroll view, question container, header views and the
     * picker's decor frame looked up above.
     */
    override fun getContentView(): Int {
        return R.layout.activity_evaluation_submit
    }

    /**
     * Tells the base class which view model to create for mViewModel.
     */
    override fun providerVMClass(): Class<EvalutionSubmitViewModel> = EvalutionSubmitViewModel::class.java
}
