// Stand-in for Android-PickerView (com.bigkoo.pickerview): not served by Maven Central. Uses the platform date and time dialogs instead of wheels.
package com.bigkoo.pickerview.view

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.view.View
import com.bigkoo.pickerview.builder.TimePickerBuilder
import java.util.Calendar

class TimePickerView(private val b: TimePickerBuilder) {
    /** Asks for the date (the full date) if year, month or day is shown, then for hour and minute (seconds become 0) if hour, minute or second is. */
    fun show() {
        val c = (b.date?.clone() as Calendar?) ?: Calendar.getInstance()
        val t = b.type
        val time = {
            if (t.size > 3 && (t[3] || t[4] || t.getOrElse(5) { false })) TimePickerDialog(b.context, { _, h, m ->
                c.set(Calendar.HOUR_OF_DAY, h); c.set(Calendar.MINUTE, m); c.set(Calendar.SECOND, 0); done(c)
            }, c[Calendar.HOUR_OF_DAY], c[Calendar.MINUTE], true).also { open(it) }
            else done(c)
        }
        if (t[0] || t[1] || t[2]) DatePickerDialog(b.context, { _, y, m, d -> c.set(y, m, d); time() },
            c[Calendar.YEAR], c[Calendar.MONTH], c[Calendar.DAY_OF_MONTH]).apply {
            b.start?.let { datePicker.minDate = it.timeInMillis }
            b.end?.let { datePicker.maxDate = it.timeInMillis }
            open(this)
        } else time()
    }

    private fun open(d: AlertDialog) {
        d.show()
        b.submitColor?.let { d.getButton(DialogInterface.BUTTON_POSITIVE)?.setTextColor(it) }
        b.cancelColor?.let { d.getButton(DialogInterface.BUTTON_NEGATIVE)?.setTextColor(it) }
    }

    private fun done(c: Calendar) = b.listener.onTimeSelect(c.time, b.decorView ?: View(b.context))
}
