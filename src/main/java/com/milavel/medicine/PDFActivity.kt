/*
 * Shows a PDF fetched from a URL, with a title in the top bar; both come from the Params that the
 * launching code puts in the bundle. initBundle must run before initWidget, because initWidget
 * reads the lateinit mParams. initWidget shows a progress dialog, downloads the file off the main
 * thread, then hands it to the PDF viewer.
 */
package com.milavel.medicine

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.os.Bundle
import com.bumptech.glide.Glide
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.milavel.base.basic.BaseViewModel
import com.milavel.medicine.config.BaseVMActivity
import java.io.Serializable
import java.util.concurrent.ExecutionException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PDFActivity : BaseVMActivity<BaseViewModel>() {
    data class Params(var title: String, var url: String): Serializable
    private lateinit var mParams: Params

    override fun initBundle(bundle: Bundle?): Boolean {
        // Callers must put a Params under the key "param"; if the bundle is missing or the value
        // is absent, the non-null cast throws.
        mParams = bundle?.getSerializable("param") as Params
        return super.initBundle(bundle)
    }

    override fun providerVMClass(): Class<BaseViewModel> {
        return BaseViewModel::class.java
    }

    override fun getContentView(): Int {
        return R.layout.activity_pdf
    }

    override fun initWidget() {
        super.initWidget()
        findViewById<QMUITopBarLayout>(R.id.topbar)?.apply {
            setTitle(mParams.title)
            setBackgroundDividerEnabled(false)
            addLeftBackImageButton().setOnClickListener {
                finish()
            }
        }

        // The dialog stays up until the PDF has been handed to the viewer below, or the download fails.
        showProgressDialog()

        launch(Dispatchers.Main) {
            try {
                val file = withContext(Dispatchers.IO) {
                    // submit().get() blocks until the download finishes, so it runs on the IO
                    // dispatcher. It returns the downloaded local File and wraps failures in
                    // ExecutionException.
                    Glide.with(this@PDFActivity).download(mParams.url).submit().get()
                }
                // withContext resumes on Main here, as the view calls require.
                findViewById<PDFView>(R.id.pdfView).fromFile(file)
                    .defaultPage(0)
                    .enableSwipe(true)
                    .swipeHorizontal(false)
                    .enableDoubletap(true)
                    .enableAntialiasing(true)
                    .enableAnnotationRendering(true)
                    .scrollHandle(DefaultScrollHandle(this@PDFActivity))
                    .load()
            } catch (e: ExecutionException) {
            } finally {
                // Because this is in finally, it also runs if the coroutine is cancelled.
                dismissProgressDialog()
            }
        }
    }
}
