/*
 * Demo screen for CircleProgress. It animates the circle to 75 once, and a seek bar drives the
 * circle's background stroke width. The private helper turns the SeekBar listener into a single
 * Float callback.
 */
package com.milavel.medicine

import android.widget.SeekBar
import com.milavel.base.basic.BaseActivity
import com.milavel.medicine.view.CircleProgress

class TestActivity: BaseActivity() {
    override fun getContentView(): Int {
        return R.layout.activity_test
    }

    override fun initWidget() {
        super.initWidget()
        val cp = findViewById<CircleProgress>(R.id.circleProgress)


        // Animates to 75f over 1000 ms.
        cp.setProgressWithAnimation(75f, 1000L)
        onProgressChanged(findViewById(R.id.seekBarBackgroundStrokeWidth)) { progress ->
            findViewById<CircleProgress>(R.id.circleProgress).backgroundProgressBarWidth = progress
        }


    }

    private fun onProgressChanged(seekBar: SeekBar, function: (Float) -> Unit) {
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // fromUser is not checked, so programmatic changes fire too; progress 12 becomes a
                // width of 12f.
                function(progress.toFloat())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

        })
    }
}
