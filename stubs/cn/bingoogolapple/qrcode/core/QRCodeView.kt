// Stand-in for BGAQRCode (cn.bingoogolapple.qrcode): not served by Maven Central, and its zbar decoder is native. No camera and no decoding: it reports a scan only when a test calls scanned().
package cn.bingoogolapple.qrcode.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.FrameLayout

abstract class QRCodeView(context: Context, attrs: AttributeSet?, defStyle: Int) : FrameLayout(context, attrs, defStyle) {
    interface Delegate {
        fun onScanQRCodeSuccess(result: String?)
        fun onCameraAmbientBrightnessChanged(isDark: Boolean)
        fun onScanQRCodeOpenCameraError()
    }

    private var delegate: Delegate? = null
    var flashlightOn = false; private set
    var scanRectShown = false; private set
    private val paint = Paint().apply { style = Paint.Style.STROKE; color = Color.WHITE; strokeWidth = 4f }

    init { setWillNotDraw(false); setBackgroundColor(Color.BLACK) }

    fun setDelegate(d: Delegate?) { delegate = d }

    /** There is no camera here: reports the open-camera error to the delegate. */
    fun startCamera() { delegate?.onScanQRCodeOpenCameraError() }
    fun stopCamera() { scanRectShown = false; invalidate() }
    fun showScanRect() { scanRectShown = true; invalidate() }
    /**
     * Does nothing here, while the library's startSpot begins recognising codes from the camera
     * preview.
     */
    fun startSpot() {}
    fun stopSpot() {}
    /**
     * Only sets the flag here; the library also switches on the camera's torch.
     */
    fun openFlashlight() { flashlightOn = true }
    fun closeFlashlight() { flashlightOn = false }
    fun onDestroy() { delegate = null }

    /** What the decoder reports when it recognises a code holding [text] (no camera here: a test calls it). */
    fun scanned(text: String?) { delegate?.onScanQRCodeSuccess(text) }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!scanRectShown) return
        val side = minOf(width, height) * 0.6f
        val l = (width - side) / 2; val t = (height - side) / 2
        canvas.drawRect(l, t, l + side, t + side, paint)
    }
}
