package com.milavel.base.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.RectF
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

/** QR code images, encoded with ZXing. */
object QrCodeUtils {

    /** A black-on-white QR code of [content], [size] pixels square; null for empty content. */
    fun createQRCode(content: String?, size: Int): Bitmap? = createQRCode(content, size, size, null)

    /**
     * A QR code of [content], [width]×[height] pixels, with [logo] drawn at the centre over a fifth
     * of the width (high error correction keeps it readable); null for empty content.
     */
    fun createQRCode(content: String?, width: Int, height: Int, logo: Bitmap?): Bitmap? {
        if (content.isNullOrEmpty() || width <= 0 || height <= 0) return null
        return try {
            val hints = mapOf(
                EncodeHintType.CHARACTER_SET to "UTF-8",
                EncodeHintType.ERROR_CORRECTION to if (logo == null) ErrorCorrectionLevel.M else ErrorCorrectionLevel.H,
                EncodeHintType.MARGIN to 1
            )
            val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints)
            val pixels = IntArray(width * height)
            for (y in 0 until height) for (x in 0 until width) {
                pixels[y * width + x] = if (matrix.get(x, y)) Color.BLACK else Color.WHITE
            }
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
            if (logo != null && logo.width > 0 && logo.height > 0) {
                val side = width / 5f
                val left = (width - side) / 2
                val top = (height - side) / 2
                Canvas(bitmap).drawBitmap(logo, Rect(0, 0, logo.width, logo.height), RectF(left, top, left + side, top + side), null)
            }
            bitmap
        } catch (e: Exception) {
            null
        }
    }
}
