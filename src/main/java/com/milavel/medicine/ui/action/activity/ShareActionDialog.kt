/*
 * Dialog that shows a QR code for the given URL, 220 dp converted to pixels on each side, with the
 * launcher icon bitmap drawn in as its logo. Saving is handed to the Callback: the save button
 * passes the save layout as the view to capture, then asks for storage permission. The logo bitmap
 * is kept for the dialog's lifetime and recycled when its window detaches.
 */
package com.milavel.medicine.ui.action.activity

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout

import com.milavel.base.utils.QrCodeUtils
import com.milavel.base.utils.TDevice
import com.milavel.medicine.R

class ShareActionDialog(
    context: Context,
    url: String,
    private val callback: Callback,
) :
    Dialog(context, R.style.dialog) {

    private var mLogo: Bitmap? = null

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_share_qrcode, null)
        setContentView(view)
        mLogo = BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher_512)
        val qrCode = QrCodeUtils.createQRCode(
            url, TDevice.dipToPx(
                context.resources,
                220f
            ), TDevice.dipToPx(
                context.resources,
                220f
            ), mLogo
        )
        view?.run {
            findViewById<ImageView>(R.id.iv_close).setOnClickListener {
                dismiss()
            }
            findViewById<AppCompatButton>(R.id.bt_save).setOnClickListener {
                findViewById<ConstraintLayout>(R.id.layout_save).apply {
                    saveQRCode(this)
                }
            }
            findViewById<ImageView>(R.id.iv_qrcode).setImageBitmap(qrCode)
        }
    }

    private fun saveQRCode(view: View) {
        // The view is set first, so it is already in place when requestExternalStorage runs.
        callback.let {
            it.setCropView(view)
            it.requestExternalStorage()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The isRecycled check keeps an already recycled bitmap from being recycled twice.
        mLogo?.let {
            if (!it.isRecycled) {
                it.recycle()
            }
        }
    }
}
