/*
 * Collects a new user's birthday, sex, height, weight and preferred labels in a three-step form,
 * then sends them to the view model as a multipart form. Startup shows an agreement dialog first.
 * Agreeing stores the version code, asks for phone-state permission and requests labels, which
 * come back through labelData and fill the flex layout. Each bt_commit tap checks the current step
 * and moves mSetp forward; step 3 builds the request. Skip and commit results are both observed in
 * startObserve, and each one opens MainActivity and closes this screen.
 */
package com.milavel.medicine.ui.account.activity

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.graphics.drawable.DrawableCompat
import androidx.lifecycle.Observer
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.qmuiteam.qmui.span.QMUITouchableSpan
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.milavel.base.bean.currentDialogStyle
import com.milavel.base.utils.SharedPreferencesHelper
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.TDevice
import com.milavel.medicine.MainActivity
import com.milavel.medicine.R
import com.milavel.medicine.WebActivity
import com.milavel.medicine.config.AppContext
import com.milavel.medicine.ui.account.viewmodel.GatherViewModel
import com.milavel.medicine.ui.qa.bean.QALabel
import kotlinx.android.synthetic.main.activity_gather.*
import okhttp3.MultipartBody
import pub.devrel.easypermissions.EasyPermissions
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 信息搜集
 */
class GatherActivity : AccountBaseActivity<GatherViewModel>(), View.OnClickListener,
    EasyPermissions.PermissionCallbacks {

    /**
     * Birthday in seconds since the epoch (date.time / 1000). 0 means nothing has been picked yet,
     * and step 1 checks for that.
     */
    private var mBirthDay: Long = 0L

    /**
     * Text color of the clickable agreement titles, used for both the normal and pressed state.
     */
    private val mHighLighColor: Int

    init {
        mHighLighColor =Color.parseColor("#4DD4C5")
    }


    /**
     * Current form step, 1 to 3. Only commit() reads it, and it only ever moves forward.
     */
    private var mSetp = 1

    /**
     * Filled only when step 2 passes, so the !! reads in step 3 always find a value.
     */
    private var mHeight: String? = null
    private var mWeight: String? = null

    /**
     * 1 is set from iv_sex_male and 2 from iv_sex_female; the number is sent as the sex field.
     */
    private var mSex = 1//默认男

    /**
     * Selected label ids in tap order, toggled by the buttons made in addItem and joined with '|'
     * in step 3.
     */
    private val ids = mutableListOf<String>()

    /**
     * Request code passed to EasyPermissions for the phone-state request.
     */
    val APPLY_PHONE_STATE = 1

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding lets EasyPermissions route the result to onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }


    override fun getContentView(): Int {
        return R.layout.activity_gather
    }

    override fun onClick(v: View?) {
        // A null view matches no branch and does nothing.
        when (v?.id) {
            R.id.iv_close -> {
                finish()
            }
            R.id.tv_birthday -> {
                selectBirthday()
            }
            R.id.iv_sex_male -> {
                setSex(1)
            }
            R.id.iv_sex_female -> {
                setSex(2)
            }
            R.id.bt_commit -> {
                commit()
            }
            R.id.tv_skip -> {
                skip()
            }
        }
    }

    override fun initWidget() {
        super.initWidget()

        iv_close.setOnClickListener(this)
        tv_birthday.setOnClickListener(this)
        iv_sex_male.setOnClickListener(this)
        iv_sex_female.setOnClickListener(this)
        bt_commit.setOnClickListener(this)
        tv_skip.setOnClickListener(this)

    }

    override fun initData() {
        super.initData()

        // The dialog appears on every initData. Labels and permission are requested only after the
        // user agrees.
        popDialog()


    }

    private fun popDialog() {
        // The dialog cannot be dismissed by Back or an outside touch, so the user must choose one
        // of the two actions. Declining finishes the activity.
        val builder = QMUIDialog.MessageDialogBuilder(this)
            .setTitle("服务协议和隐私政策")
            .setCanceledOnTouchOutside(false)
            .setCancelable(false)
            .setMessage(
                "请您务必审慎阅读。充分理解'服务协议'和'隐私政策'各项条款。您可阅读《服务协议》和《隐私政策》了解详细信息，如无疑问请点击'同意'开始接受我们的服务。"
            )
            .addAction(
                "暂不使用"
            ) { dialog, index ->
                finish()
            }
            .addAction(
                0,
                "同意",
                2
            ) { dialog, index ->

                setNew()

                // The permission request does not block; labels are fetched whatever the user
                // grants.
                checkPermission()

                //请求标签
                mViewModel?.getLabels()

                // Only the agree action closes the dialog itself; the decline action ends the
                // activity instead.
                dialog.dismiss()
            }

        // The message must be set before the dialog is created, which builds its text view.
        // This replaces the plain message with the same text, now with both titles made clickable.
        builder.setMessage(generateSp("请您务必审慎阅读。充分理解'服务协议'和'隐私政策'各项条款。您可阅读《服务协议》和《隐私政策》了解详细信息，如无疑问请点击'同意'开始接受我们的服务。"))
        val dialog = builder.create(currentDialogStyle)
        dialog.show()
    }

    private fun setNew() {
        // Saves the installed version code under first_install once the user has agreed.
        val versionCode = TDevice.getVersionCode(AppContext.instance)
        SharedPreferencesHelper.set(AppContext.instance, "first_install", versionCode)
    }


    /**
     * SpannableString方式
     */
    private fun generateSearch(tip: String, head: String): SpannableString {
        val spannableString = SpannableString(tip)
        // Only the first match of head is highlighted, and its click does nothing. If head is
        // missing, the text comes back with no span.
        val start = tip.indexOf(head)
        if (start > -1) {
            val end = start + head.length
            val selectedTouchSpan = object : QMUITouchableSpan(
                mHighLighColor,
                mHighLighColor,
                Color.parseColor("#00000000"),
                Color.parseColor("#00000000")
            ) {
                override fun onSpanClick(widget: View) {
                }
            }

            // With INCLUSIVE_EXCLUSIVE, text inserted at the span start joins the span, but text
            // inserted at its end does not.
            spannableString.setSpan(selectedTouchSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        return spannableString
    }

    /**
     * Makes two passes over tip, and each pass spans every occurrence of one bracketed title. Each
     * span opens WebActivity with that document's title and URL.
     */
    private fun generateSp(tip: String):SpannableString{
        val spannableString = SpannableString(tip)

        var start = 0

        while (true){
            // Setting start to end after each hit moves the search past that title. For example, a
            // match at index 30 of the six-character title starts the next search at 36.
            start = tip.indexOf("《服务协议》", start)
            if (start>-1){
                val end = start + "《服务协议》".length
                val selectedTouchSpan = object : QMUITouchableSpan(
                    mHighLighColor,
                    mHighLighColor,
                    Color.parseColor("#00000000"),
                    Color.parseColor("#00000000")
                ) {
                    override fun onSpanClick(widget: View) {
                        startActivity(
                            Intent(this@GatherActivity, WebActivity::class.java).putExtra("param", WebActivity.Params(
                                "用户协议",
                                "https://www.medicine-app.example/user/passport/userProtocol"
                            ))
                        )
                    }
                }

                spannableString.setSpan(selectedTouchSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

                start=end
            }else{
                break
            }
        }
        // Reset so the privacy-policy pass scans the whole text again.
        start=0

        while (true){
            start = tip.indexOf("《隐私政策》", start)
            if (start>-1){
                val end = start + "《隐私政策》".length
                val selectedTouchSpan = object : QMUITouchableSpan(
                    mHighLighColor,
                    mHighLighColor,
                    Color.parseColor("#00000000"),
                    Color.parseColor("#00000000")
                ) {
                    override fun onSpanClick(widget: View) {
                        startActivity(
                            Intent(this@GatherActivity, WebActivity::class.java).putExtra("param", WebActivity.Params(
                                "隐私政策",
                                "https://www.medicine-app.example/user/Index/helpDetails?id=1"
                            ))
                        )
                    }
                }

                spannableString.setSpan(selectedTouchSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

                start=end
            }else{
                break
            }
        }
        return spannableString
    }

    override fun providerVMClass(): Class<GatherViewModel>? {
        return GatherViewModel::class.java
    }

    override fun startObserve() {
        super.startObserve()

        mViewModel?.apply {

            // Each label list replaces the buttons that were shown before.
            labelData.observe(this@GatherActivity, Observer { freshLocal(it) })
            // Skip and commit succeed the same way: hide the progress dialog, toast, open
            // MainActivity and finish. Nothing here handles failure.
            skipData.observe(this@GatherActivity, Observer {
                dismissProgressDialog()
                SimpleToast.show("设置成功")

                startActivity(Intent(this@GatherActivity, MainActivity::class.java))

                finish()
            })
            commitData.observe(this@GatherActivity, Observer {
                dismissProgressDialog()
                SimpleToast.show("保存成功")

                startActivity(Intent(this@GatherActivity, MainActivity::class.java))

                finish()
            })
        }
    }

    /************ 第一阶段  *****************/

    /**
     * 日期选择
     */
    private fun selectBirthday() {
        val builder = TimePickerBuilder(
            this,
            OnTimeSelectListener { date, v ->
                //选中事件回调
                mBirthDay = date.time / 1000
                tv_birthday.text = getTime(date)
            })

        // Attaching to parent_gather shows the picker inside this layout, with buttons in the
        // highlight color.
        val pvTime = builder.setDecorView(parent_gather)
            .setCancelColor(Color.parseColor("#4DD4C5"))
            .setSubmitColor(Color.parseColor("#4DD4C5"))
            .build()
        pvTime.show()

    }

    /**
     * 日期转换
     */
    private fun getTime(date: Date): String {
        // Used for display only, e.g. 1990-05-01; the form sends the seconds value instead.
        val format = SimpleDateFormat("yyyy-MM-dd")
        return format.format(date)
    }

    /**
     * 性别
     */
    private fun setSex(sex: Int) {
        // Picking the sex already chosen does nothing. Since mSex starts at 1, a first tap on male
        // leaves the icons as they were.
        if (sex == mSex) {
            return
        }
        mSex = sex
        if (sex == 1) {
            // The chosen icon is tinted with the highlight color and the other one grey, directly
            // on each view's drawable.
            DrawableCompat.setTint(
                iv_sex_male.drawable,
                Color.parseColor("#4DD4C5")
            )
            DrawableCompat.setTint(
                iv_sex_female.drawable,
                Color.parseColor("#CCCCCC")
            )
        } else {
            DrawableCompat.setTint(
                iv_sex_male.drawable,
                Color.parseColor("#CCCCCC")
            )
            DrawableCompat.setTint(
                iv_sex_female.drawable,
                Color.parseColor("#4DD4C5")
            )
        }

    }


    private fun commit() {
        val height = et_height.text.toString().trim()
        val weight = et_weight.text.toString().trim()

        // These lines show group_01 again before the check, so a failed birthday check leaves step
        // 1 on screen.
        if (mSetp == 1) {
            //第一步采集功能
            group_01.visibility = View.VISIBLE
            group_02.visibility = View.GONE
            group_03.visibility = View.GONE

            bt_commit.text = "下一步"

            // Stays on step 1 until a birthday has been picked.
            if (mBirthDay == 0L) {
                SimpleToast.show("请选择出生年月!")
                return
            }

            mSetp = 2

            bt_commit.text = "下一步"

            group_01.visibility = View.GONE
            group_02.visibility = View.VISIBLE
            group_03.visibility = View.GONE
        } else if (mSetp == 2) {
            // Only emptiness after trim is checked; the values are never parsed as numbers.
            if (TextUtils.isEmpty(height)) {
                SimpleToast.show("请输入您的身高")
                et_height.requestFocus()
                return
            }
            if (TextUtils.isEmpty(weight)) {
                SimpleToast.show("请输入您的体重")
                et_weight.requestFocus()
                return
            }

            mHeight = height
            mWeight = weight
            mSetp = 3

            bt_commit.text = "提交生成我的首页"

            group_01.visibility = View.GONE
            group_02.visibility = View.GONE
            group_03.visibility = View.VISIBLE
        } else if (mSetp == 3) {
            // Step 3 needs at least one selected label.
            if (ids.isEmpty()) {
                SimpleToast.show("请选择标签！")
                return
            }

            val b = StringBuilder()

            for (id in ids) {
                b.append(id + "|")
            }

            // ids is not empty here, so there is always a trailing '|' to drop. For example, ids
            // [3, 7] gives "3|7|", which becomes "3|7".
            b.deleteCharAt(b.length - 1)

            // Field order matches the steps: device code, sex, birthday seconds, height, weight
            // and joined label ids.
            val builder = MultipartBody.Builder()
                .setType(MultipartBody.FORM)

            builder
                .addFormDataPart(
                    "deviceCode",
                    TDevice.getUUIDPhone()
                )
                .addFormDataPart("sex", mSex.toString())
                .addFormDataPart(
                    "birthday",
                    mBirthDay.toString()
                )
                .addFormDataPart("height", mHeight!!)
                .addFormDataPart("weight", mWeight!!)
                .addFormDataPart(
                    "preference",
                    b.toString()
                )

            // The commitData observer closes this progress dialog on success.
            showProgressDialog()
            mViewModel?.commit(builder.build())
        }
    }


    /************ 第二阶段  *****************/
    fun addItem(value: QALabel, params: ViewGroup.LayoutParams) {
        // The layout root must be a QMUIRoundButton, or the cast below fails.
        val inflate =
            LayoutInflater.from(this).inflate(R.layout.item_list_gather_label, null, false)

        val view = inflate as QMUIRoundButton
        view.text = value.name
        // The tag holds the label id, which the click listener reads back.
        view.tag = value.id

        // Each tap toggles both the id's place in ids and the button's selected state.
        view.setOnClickListener { v ->

            if (ids.contains(v.tag)) {
                ids.remove(v.tag)

                v.isSelected = false
            } else {
                ids.add(v.tag as String)

                v.isSelected = true
            }
        }

        // Every button shares the one params object built in freshLocal.
        flex_label.addView(view, params)
    }

    fun freshLocal(list: List<QALabel>) {
        // Clears the old buttons. The ids list is left unchanged.
        flex_label.removeAllViews()

        val params = ViewGroup.MarginLayoutParams(
            ViewGroup.MarginLayoutParams.WRAP_CONTENT,
            ViewGroup.MarginLayoutParams.WRAP_CONTENT
        )
        // Sets 5dp top and bottom, 10dp on the right and no left margin, so labels flow with a gap
        // after each one.
        params.setMargins(
            0, TDevice.dipToPx(resources, 5f),
            TDevice.dipToPx(resources, 10f),
            TDevice.dipToPx(resources, 5f)
        )

        for (item in list) {
            addItem(item, params)
        }
    }


    /**
     * 跳过
     */
    private fun skip() {
        // Skip sends only the device code; the skipData observer handles success.
        showProgressDialog()
        mViewModel?.skip(TDevice.getUUIDPhone())
    }


    /**
     * Both permission outcomes are ignored here.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
    }

    private fun checkPermission() {
        val perms = arrayOf(Manifest.permission.READ_PHONE_STATE)
        // Asks only when the permission is missing. EasyPermissions shows the rationale text if
        // needed.
        if (!EasyPermissions.hasPermissions(this, *perms)) {
            EasyPermissions.requestPermissions(
                this, "请授予读取手机权限", APPLY_PHONE_STATE,
                *perms
            )
        }
    }
}
