/*
 * Runs a scan screen on a ZBarView and hands the first decoded text back to the caller. Preview
 * and recognition start in onStart and stop in onStop, so scanning runs only while the screen is
 * visible, and onDestroy releases the view. A successful scan vibrates, returns RESULT_OK with the
 * text under "info", and finishes. The light button switches the flashlight, with the button's
 * selected state recording whether it is on.
 */
package com.milavel.medicine.ui.user.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.app.Activity
import android.app.Service
import android.os.Vibrator
import android.widget.ImageView
import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.bingoogolapple.qrcode.zbar.ZBarView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.milavel.base.basic.BaseActivity
import com.milavel.medicine.R
import com.milavel.medicine.util.ClickUtils

/**
 * 扫一扫
 */
class CaptureActivity : BaseActivity() {

    override fun initWidget() {
        super.initWidget()

        findViewById<QMUITopBarLayout>(R.id.topbar)?.run {
            setTitle("扫一扫")
            setBackgroundDividerEnabled(false)
            addLeftBackImageButton().setOnClickListener { finish() }
        }

        // Only a successful scan is handled; brightness changes and camera open errors are
        // ignored.
        findViewById<ZBarView>(R.id.mQRCodeView).setDelegate(object : QRCodeView.Delegate {
            override fun onScanQRCodeSuccess(result: String?) {
                vibrate()

                // The extra is put on this activity's own launch intent, so the caller gets back
                // any extras it sent along with "info", which may be null.
                setResult(Activity.RESULT_OK, intent.putExtra("info", result))
                finish()
            }

            override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {
            }

            override fun onScanQRCodeOpenCameraError() {
            }
        })

        findViewById<ImageView>(R.id.ivLight).setOnClickListener {
            // The switch runs only when ClickUtils.isFastClick() returns true.
            if (ClickUtils.isFastClick()) {
                // isSelected is the only record of the light state, and the icon is swapped to
                // match it.
                if (!findViewById<ImageView>(R.id.ivLight).isSelected) {
                    findViewById<ZBarView>(R.id.mQRCodeView).openFlashlight() //打开闪光灯
                    findViewById<ImageView>(R.id.ivLight).setImageResource(R.mipmap.capture_light)
                    findViewById<ImageView>(R.id.ivLight).isSelected = true
                } else {
                    findViewById<ZBarView>(R.id.mQRCodeView).closeFlashlight() //关闭闪关灯
                    findViewById<ImageView>(R.id.ivLight).setImageResource(R.mipmap.capture_dark)
                    findViewById<ImageView>(R.id.ivLight).isSelected = false
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()

        val mQRCodeView = findViewById<ZBarView>(R.id.mQRCodeView)
        // All three calls repeat on each onStart because onStop stops both preview and
        // recognition.
        mQRCodeView.startCamera() //打开后置摄像头开始预览，但是并未开始识别
        mQRCodeView.showScanRect() //显示扫描区域
        mQRCodeView.startSpot() //开始识别
    }

    override fun onStop() {
        val mQRCodeView = findViewById<ZBarView>(R.id.mQRCodeView)
        mQRCodeView.stopCamera() //关闭摄像头预览，并且隐藏扫描框
        mQRCodeView.stopSpot() //不识别
        super.onStop()
    }

    override fun onDestroy() {
        val mQRCodeView = findViewById<ZBarView>(R.id.mQRCodeView)
        mQRCodeView.onDestroy()
        super.onDestroy()
    }

    private fun vibrate() {
        val vibrator = getSystemService(Service.VIBRATOR_SERVICE) as Vibrator
        // Vibrates for 200 milliseconds.
        vibrator.vibrate(200)
    }

    override fun getContentView() = R.layout.activity_capture
}
