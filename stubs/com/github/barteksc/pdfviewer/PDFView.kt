// Stand-in for AndroidPdfViewer (com.github.barteksc.pdfviewer): served, but it needs the native pdfium. Renders one page with the platform PdfRenderer; no scrolling, paging or zoom.
package com.github.barteksc.pdfviewer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import android.util.AttributeSet
import android.util.Log
import android.view.View
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle
import java.io.File

class PDFView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    var file: File? = null; private set
    var pageCount = 0; private set
    private var page: Bitmap? = null

    fun fromFile(file: File) = Configurator(file)

    /** Options other than defaultPage are accepted and ignored. */
    inner class Configurator(private val file: File) {
        private var pageIndex = 0
        fun defaultPage(i: Int) = apply { pageIndex = i }
        fun enableSwipe(b: Boolean) = this
        fun swipeHorizontal(b: Boolean) = this
        fun enableDoubletap(b: Boolean) = this
        fun enableAntialiasing(b: Boolean) = this
        fun enableAnnotationRendering(b: Boolean) = this
        fun scrollHandle(h: DefaultScrollHandle?) = this

        /** Renders page defaultPage on the calling thread (any thread); the view shows it fitted to its width. Failures are logged and leave the view blank. */
        fun load() {
            this@PDFView.file = file
            val bmp = try {
                PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)).use { r ->
                    pageCount = r.pageCount
                    r.openPage(pageIndex.coerceIn(0, r.pageCount - 1)).use { p ->
                        val scale = 2f
                        Bitmap.createBitmap((p.width * scale).toInt(), (p.height * scale).toInt(), Bitmap.Config.ARGB_8888).also {
                            it.eraseColor(Color.WHITE)
                            p.render(it, null, Matrix().apply { setScale(scale, scale) }, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                        }
                    }
                }
            } catch (e: Throwable) {
                Log.w("PDFView", "cannot render $file", e)
                null
            }
            post { page = bmp; invalidate() }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val b = page ?: return
        val s = width.toFloat() / b.width
        canvas.save()
        canvas.scale(s, s)
        canvas.drawBitmap(b, 0f, 0f, null)
        canvas.restore()
    }
}
