package com.milavel.medicine.view

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.makeramen.roundedimageview.RoundedImageView
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.milavel.base.utils.GlideUtitls
import com.milavel.base.utils.StringUtils
import com.milavel.medicine.R
import com.milavel.medicine.ui.subject.activity.SubjectDetailActivity
import com.milavel.medicine.ui.subject.activity.SubjectVideoDetailActivity
import com.milavel.medicine.ui.subject.bean.SubjectBean

class SubjectExpandItemsLayout : LinearLayout {
    constructor(context: Context?) : super(context) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        init()
    }

    private fun init() {
        orientation = VERTICAL
    }

    fun setData(datas: List<SubjectBean>?) {
        removeAllViews()

        // A null or empty list leaves the layout empty after the clear above.
        if (datas.isNullOrEmpty()) return

        datas.forEach { data ->
            LayoutInflater.from(context).inflate(R.layout.item_list_subject_recommend, null, false)
                .apply {
                    setOnClickListener {
                        // Only types "1" and "2" open a screen; a card of any other type ignores
                        // taps, though it still shows the video overlay set below.
                        when (data.type) {
                            "1" -> {
                                context.startActivity(
                                    Intent(
                                        context,
                                        SubjectDetailActivity::class.java
                                    ).putExtra("param", data.id)
                                )
                            }
                            "2" -> {
                                context.startActivity(
                                    Intent(
                                        context,
                                        SubjectVideoDetailActivity::class.java
                                    ).putExtra("param", data.id)
                                )
                            }
                        }
                    }

                    // Hidden up front so the overlay stays off unless the type branch below turns
                    // it on.
                    findViewById<ConstraintLayout>(R.id.layout_video).visibility = View.GONE

                    if (data != null) {
                        findViewById<TextView>(R.id.tv_title).text = data.title
                        val iv_photo = findViewById<RoundedImageView>(R.id.iv_item)
                        GlideUtitls.loadPhoto_(context, iv_photo, data.pic)

                        // Putting the constant first makes a null is_original count as not
                        // original.
                        if ("1" == data.is_original) {
                            findViewById<QMUIRoundButton>(R.id.tv_original).visibility = View.VISIBLE
                            findViewById<QMUIRoundButton>(R.id.tv_original).text = "原创版权"
                        } else {
                            findViewById<QMUIRoundButton>(R.id.tv_original).visibility = View.GONE
                        }
                        // Separators become spaces, so "cold|fever" shows as "cold fever"; null
                        // labels give null text.
                        findViewById<TextView>(R.id.tv_label).text =
                            data.labels?.replace("|", " ", true)
                        findViewById<TextView>(R.id.tv_count).text = data.click_num
                        // Reset first, because only a type "1" card whose pic ends in .gif turns
                        // it back on. The safe call compared with == true treats a null pic as not
                        // a GIF.
                        findViewById<ImageView>(R.id.iv_is_gif).visibility = View.GONE
                        when (data.type) {
                            "1" -> {
                                if (data.pic?.endsWith(".gif") == true) findViewById<ImageView>(R.id.iv_is_gif).visibility =
                                    View.VISIBLE
                                findViewById<ConstraintLayout>(R.id.layout_video).visibility =
                                    View.GONE
                            }
                            else -> {
                                // Any type other than "1", including null, is drawn as a video
                                // card, with its time_span formatted by StringUtils.getFormatTime.
                                findViewById<ConstraintLayout>(R.id.layout_video).visibility =
                                    View.VISIBLE
                                findViewById<QMUIRoundButton>(R.id.tv_video_duration).text =
                                    StringUtils.getFormatTime(
                                        data.time_span
                                    )
                            }
                        }
                    }

                    addView(this)
                }
        }
    }
}
