// Stand-in for Android-PickerView (com.bigkoo.pickerview): not served by Maven Central. Options for the platform-dialog picker in TimePickerView.
package com.bigkoo.pickerview.builder

import android.content.Context
import android.view.ViewGroup
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import java.util.Calendar

class TimePickerBuilder(val context: Context, val listener: OnTimeSelectListener) {
    var decorView: ViewGroup? = null; private set
    /** Shown fields: year, month, day, hour, minute, second. */
    var type = booleanArrayOf(true, true, true, false, false, false); private set
    var cancelColor: Int? = null; private set
    var submitColor: Int? = null; private set
    var date: Calendar? = null; private set
    var start: Calendar? = null; private set
    var end: Calendar? = null; private set

    fun setDecorView(v: ViewGroup?) = apply { decorView = v }
    fun setType(t: BooleanArray) = apply { type = t }
    fun setCancelColor(c: Int) = apply { cancelColor = c }
    fun setSubmitColor(c: Int) = apply { submitColor = c }
    fun setDate(c: Calendar?) = apply { date = c }
    fun setRangDate(from: Calendar?, to: Calendar?) = apply { start = from; end = to }
    fun build() = TimePickerView(this)
}
