package com.milavel.medicine.view

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import com.milavel.base.utils.GlideUtitls
import de.hdodenhof.circleimageview.CircleImageView

/**
 * A doctor's round portrait; a tap opens the doctor's detail screen (its "param" is the doctor
 * id). With no id the portrait is only shown.
 */
class DoctorCircleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CircleImageView(context, attrs, defStyleAttr) {

    var doctorId: String? = null
        private set

    fun setData(pic: String?, id: String?) {
        doctorId = id
        GlideUtitls.loadPhoto(context, this, pic, true)
        if (id.isNullOrEmpty() || id == "0") {
            setOnClickListener(null)
            isClickable = false
            return
        }
        setOnClickListener {
            context.startActivity(
                Intent().setClassName(context, DOCTOR_DETAIL).putExtra("param", id)
            )
        }
    }

    companion object {
        private const val DOCTOR_DETAIL = "com.milavel.medicine.ui.doctor.activity.DoctorDetailActivity"
    }
}
