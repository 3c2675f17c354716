/*
 * Shows a form for adding one health check-in record for a patient, and the fields it shows depend
 * on mType. Type "1" shows two readings in mmHg, "2" shows one in mmol/L, "3" shows no readings
 * but a sport list, and "4" shows Kg and %. initData asks the view model for clock info, and the
 * clockInfo observer fills the sport adapter and the interval choices. commit checks the input,
 * builds the sports string and compresses any pictures, then actualHandle posts a multipart form
 * through addClockInfo. The clockAdd observer shows a toast and closes the activity. addTime and
 * currentIntervalId are written by the pickers and read only when the form is sent.
 */
package com.milavel.medicine.ui.healthclock.fragment

import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.seek.biscuit.Biscuit
import com.milavel.base.bean.currentDialogStyle
import com.milavel.base.utils.FileUtil
import com.milavel.base.utils.SimpleToast
import com.milavel.base.utils.argument
import com.milavel.base.view.PicturesPreviewer
import com.milavel.medicine.R
import com.milavel.medicine.config.BaseVMFragment
import com.milavel.medicine.ui.healthclock.adapter.ClockAddSportAdapter
import com.milavel.medicine.ui.healthclock.viewmodel.HealthClockAddViewModel
import com.milavel.medicine.view.Limit3EditText
import okhttp3.MultipartBody
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class ClockAddFragment : BaseVMFragment<HealthClockAddViewModel>() {

    /**
     * Selects both the visible fields and the checks in commit; any value other than "1" to "4"
     * leaves the groups as the layout sets them and skips every numeric check.
     */
    private var mType by argument("")
    private var patientId by argument("")

    companion object {

        /**
         * Sets the fields, kept in the arguments, so they must be assigned here before the
         * fragment is attached and its views built.
         */
        fun newInstance(type: String, patientId: String): ClockAddFragment {

            val fragment = ClockAddFragment()
            fragment.mType = type
            fragment.patientId = patientId
            return fragment
        }
    }

    override fun initWidget(root: View) {
        super.initWidget(root)
        // No more than three pictures can be picked for upload.
        requireView().findViewById<PicturesPreviewer>(R.id.pictureView).setMaxSelectCount(3)
        // Must be assigned before clockInfo delivers data, because that observer calls
        // adapter.addAll.
        adapter = ClockAddSportAdapter(mContext)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(mContext)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter



        requireView().findViewById<TextView>(R.id.timeInterval).setOnClickListener {
            // The checked row is found by matching the label's current text, so it follows the
            // last choice; the label text and currentIntervalId are updated together by index,
            // which keeps the two lists in step.
            QMUIDialog.CheckableDialogBuilder(mContext)
                .addItems(intervalsLabels.toTypedArray()) { dialog, which ->
                    dialog.dismiss()
                    requireView().findViewById<TextView>(R.id.timeInterval).text =
                        intervalsLabels[which]
                    currentIntervalId = intervalsIds[which]
                }
                .setCheckedIndex(intervalsLabels.indexOf(requireView().findViewById<TextView>(R.id.timeInterval).getText()))
                .create(currentDialogStyle).show()
        }

        requireView().findViewById<TextView>(R.id.clockTime).setOnClickListener {
            selectDateTime()
        }

        requireView().findViewById<QMUIRoundButton>(R.id.commitBtn).setOnClickListener {
            commit()
        }
        requireView().findViewById<EditText>(R.id.contentEdt).addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }


                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                // Shows the current length against 300, so 12 typed characters read "12/300".
                override fun afterTextChanged(s: Editable?) {
                    requireView().findViewById<TextView>(R.id.contentNumTv)
                        .setText("${s?.length}/300")
                }

            })

        // The default clock time is now, cut down to the whole minute and stored as Unix seconds;
        // for example 10:15:42.500 becomes 10:15:00 before dividing the milliseconds by 1000.
        val calendar = Calendar.getInstance()
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        addTime = calendar.timeInMillis / 1000

        requireView().findViewById<TextView>(R.id.clockTime).setText(getTime(calendar.time))
        initViewTypeVisiblity()

    }

    /**
     * Sets the row labels and units for the type, then focuses the first visible reading.
     */
    private fun initViewTypeVisiblity() {
        when (mType) {
            "1" -> {
                //血压

                requireView().findViewById<Group>(R.id.num1Group).visibility = View.VISIBLE
                requireView().findViewById<Group>(R.id.num2Group).visibility = View.VISIBLE

                requireView().findViewById<TextView>(R.id.num1Tv).setText("收缩压")
                requireView().findViewById<TextView>(R.id.num2Tv).setText("舒张压")

                requireView().findViewById<TextView>(R.id.num1TvEnd).setText("mmHg")
                requireView().findViewById<TextView>(R.id.num2TvEnd).setText("mmHg")
            }
            "2" -> {
                //血糖
                requireView().findViewById<Group>(R.id.num1Group).visibility = View.VISIBLE
                requireView().findViewById<Group>(R.id.num2Group).visibility = View.GONE

                requireView().findViewById<TextView>(R.id.num1Tv).setText("血糖值")
                requireView().findViewById<TextView>(R.id.num1TvEnd).setText("mmol/L")
            }
            "3" -> {
                //运动
                requireView().findViewById<Group>(R.id.num1Group).visibility = View.GONE
                requireView().findViewById<Group>(R.id.num2Group).visibility = View.GONE

            }
            "4" -> {
                //体重
                requireView().findViewById<Group>(R.id.num1Group).visibility = View.VISIBLE
                requireView().findViewById<Group>(R.id.num2Group).visibility = View.VISIBLE

                requireView().findViewById<TextView>(R.id.num1Tv).setText("体重")
                requireView().findViewById<TextView>(R.id.num2Tv).setText("体脂")

                requireView().findViewById<TextView>(R.id.num1TvEnd).setText("Kg")
                requireView().findViewById<TextView>(R.id.num2TvEnd).setText("%")

            }

        }
        // num1 wins over num2; type "3" hides both, so no field takes focus.
        if (requireView().findViewById<Group>(R.id.num1Group).visibility == View.VISIBLE) {
            requireView().findViewById<Limit3EditText>(R.id.num1Edt).requestFocus()
        } else if (requireView().findViewById<Group>(R.id.num2Group).visibility == View.VISIBLE) {
            requireView().findViewById<Limit3EditText>(R.id.num2Edt).requestFocus()
        }
    }


    override fun initData() {
        super.initData()
        // The clockInfo observer dismisses this dialog.
        showProgressDialog()
        mViewModel.getClockInfo(mType)
    }

    /**
     * intervalsLabels and intervalsIds are parallel lists filled together, so index i in one
     * matches index i in the other.
     */
    private val intervalsLabels = mutableListOf<String>()
    private val intervalsIds = mutableListOf<String>()
    /**
     * Stays empty until clockInfo arrives, and is then set to the first interval's id.
     */
    private var currentIntervalId: String = ""

    private lateinit var adapter: ClockAddSportAdapter
    override fun startObserve() {
        super.startObserve()
        mViewModel.apply {
            clockInfo.observe(this@ClockAddFragment, Observer {
                dismissProgressDialog()
                val sports = it.motion
                adapter.addAll(sports.toMutableList())
                adapter.notifyDataSetChanged()
                val intervals = it.time_interval.toMutableList()
                // With no intervals the form cannot be sent, so the activity closes; the early
                // return also keeps index 0 from being read on an empty list.
                if (intervals.isNullOrEmpty()) {
                    SimpleToast.show("暂时不能打卡 晚会再试试吧~")
                    activity?.finish()
                    return@Observer
                }
                // Clearing first stops a second delivery from doubling the labels.
                intervalsLabels.clear()
                intervalsIds.clear()
                intervals.forEach {
                    intervalsIds.add(it.id)
                    intervalsLabels.add(it.name)
                }
                requireView().findViewById<TextView>(R.id.timeInterval)
                    .setText(intervalsLabels.get(0))
                currentIntervalId = intervalsIds[0]
            })
            clockAdd.observe(this@ClockAddFragment) {
                dismissProgressDialog()
                SimpleToast.show("打卡成功")
                activity?.finish()
            }
        }
    }


    /**
     * Unix seconds of the chosen clock time, sent as clock_time.
     */
    private var addTime = 0L

    private fun commit() {
        val num1Str = requireView().findViewById<Limit3EditText>(R.id.num1Edt).text.toString()
        val num2Str = requireView().findViewById<Limit3EditText>(R.id.num2Edt).text.toString()
        val num1 = if (num1Str.isEmpty()) "0" else num1Str
        val num2 = if (num2Str.isEmpty()) "0" else num2Str
        val num1Double = num1.toDouble()
        val num2Double = num2.toDouble()
        when (mType) {
            "1" -> {

                if (num1Double == 0.0) {
                    SimpleToast.show("请输入收缩压")
                    return
                }
                if (num2Double == 0.0) {
                    SimpleToast.show("请输入舒张压")
                    return
                }
            }
            "2" -> {

                if (num1Double == 0.0) {
                    SimpleToast.show("请输入血糖值")
                    return
                }
            }
            "3" -> {
                //运动

            }
            "4" -> {
                //体重
                if (num1Double == 0.0) {
                    SimpleToast.show("请输入体重")
                    return
                }
                if (num2Double == 0.0) {
                    SimpleToast.show("请输入体脂")
                    return
                }
            }
        }
        val content = requireView().findViewById<EditText>(R.id.contentEdt).text.toString()
        if (content.isEmpty()) {
            SimpleToast.show("说说今天的收获与感想吧！")
            return
        }
        // Builds "name minutes" pairs joined by "|" from the selected sports; with A at 30 and B
        // at 20 selected, the result is "A 30|B 20". A selected sport whose minutes are empty or 0
        // stops the whole commit with a prompt.
        val stringBuilder = StringBuilder()

        if (adapter.mSelectKey.isNotEmpty()) {
            adapter.mSelect.entries.forEach {
                if (adapter.mSelectKey.contains(it.key)) {
                    if (stringBuilder.isNotEmpty()) {
                        stringBuilder.append("|")
                    }
                    if (it.value.isNotEmpty() && it.value.toInt() != 0) {
                        stringBuilder.append("${it.key} ${it.value.toInt()}")
                    } else {
                        SimpleToast.show("请输入'${it.key}'运动时间")
                        return
                    }

                }
            }
        }
        // The free-text sport is appended after the listed ones with its name trimmed; a name with
        // no time, or a time of 0, stops the commit.
        val otherName = requireView().findViewById<EditText>(R.id.otherNameEdt).text.toString()
        val otherTime = requireView().findViewById<EditText>(R.id.otherTimeEdt).text.toString()
        if (otherName.isNotEmpty()) {
            if (stringBuilder.isNotEmpty()) {
                stringBuilder.append("|")
            }
            if (otherTime.isNullOrEmpty() || otherTime.toInt() == 0) {
                SimpleToast.show("请输入'${otherName.trim()}'运动时间")
                return
            } else {
                stringBuilder.append("${otherName.trim()} ${otherTime.toInt()}")

            }
        }

        val paths = requireView().findViewById<PicturesPreviewer>(R.id.pictureView)
            .paths

        // Without pictures the form is sent at once with an empty list. Otherwise Biscuit
        // compresses them asynchronously, and only the paths it compressed successfully reach
        // actualHandle from its listener.
        if (paths.isNullOrEmpty()) {
            showProgressDialog()
            actualHandle(
                num1Double.toString(),
                num2Double.toString(),
                content,
                stringBuilder.toString(),
                mutableListOf()
            )
        } else {
            Biscuit.with(mContext).path(paths)
                .listener { result ->
                    actualHandle(
                        num1Double.toString(),
                        num2Double.toString(),
                        content,
                        stringBuilder.toString(),
                        result.mSuccessPaths
                    )
                }.build().asyncCompress()
            showProgressDialog()
        }

    }

    private fun actualHandle(
        num1Str: String,
        num2Str: String,
        contentStr: String,
        motion: String,
        list: MutableList<String>
    ) {
        // The form carries patient, type, both readings, the interval id, the clock time in
        // seconds, the text and the sports string.
        val bodyBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("patient_id", patientId)
            .addFormDataPart("type", mType)
            .addFormDataPart("num1", num1Str)
            .addFormDataPart("num2", num2Str)
            .addFormDataPart("time_interval", currentIntervalId)
            .addFormDataPart("clock_time", addTime.toString())
            .addFormDataPart("cont", contentStr)
            .addFormDataPart("motion", motion)


        // Each existing file becomes a JPEG base64 data URI followed by "|"; paths whose file is
        // missing are skipped.
        val stringBuilder = StringBuilder()

        list.forEach { path ->

            File(path).takeIf { it.exists() }?.apply {
                stringBuilder.apply {
                    append("data:image/jpeg;base64," + FileUtil.fileToBase64(File(path)))
                    append("|")
                }
            }
        }
        // Removes the trailing "|" and leaves out the pic part entirely when no file was encoded.
        if (stringBuilder.isNotEmpty()) {
            stringBuilder.deleteCharAt(stringBuilder.length - 1)
            bodyBuilder.addFormDataPart("pic", stringBuilder.toString())
        }





        // The clockAdd observer handles success.
        mViewModel.addClockInfo(bodyBuilder.build())
    }


/**
 * Opens a picker for year, month, day, hour and minute, with seconds hidden, inside bottomLayout.
 * The chosen time is cut to the whole minute and replaces both addTime and the shown text.
 */
private fun selectDateTime() {
    TimePickerBuilder(mContext) { date, v ->

        val currentTime = Calendar.getInstance()
        currentTime.time = date
        currentTime[Calendar.SECOND] = 0
        currentTime[Calendar.MILLISECOND] = 0

        addTime = currentTime.timeInMillis / 1000

        requireView().findViewById<TextView>(R.id.clockTime).setText(getTime(currentTime.time))

    }
        .setDecorView(requireView().findViewById<FrameLayout>(R.id.bottomLayout))
        .setType(
            booleanArrayOf(
                true,
                true,
                true,
                true,
                true,
                false
            )
        )

        .setCancelColor(Color.parseColor("#4DD4C5"))//取消按钮文字颜色
        .setSubmitColor(Color.parseColor("#4DD4C5"))//确定按钮文字颜色
        .build().show()

}

    override fun getLayoutId(): Int {
        return R.layout.fragment_clockadd_bloodpressure_layout
    }

    override fun providerVMClass(): Class<HealthClockAddViewModel>? {
        return HealthClockAddViewModel::class.java
    }


    /**
     * Formats with the default locale and time zone, showing the date, two spaces, then the hour
     * and minute on a 24-hour clock.
     */
    private fun getTime(date: Date): String {
        val format = SimpleDateFormat("yyyy-MM-dd  HH:mm")
        return format.format(date)
    }

}
