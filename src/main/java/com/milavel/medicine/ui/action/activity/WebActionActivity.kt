/*
 * Shows an action's web page and lets the user copy its share link, open a QR-code dialog, or
 * share it through a share dialog. The action comes from the "param" extra in initBundle, which
 * must run before initWidget reads it. The QR dialog hands back its view through setCropView and
 * asks for storage through requestExternalStorage. Once permission is held, saveQRCode draws that
 * view into mBitmap on the calling thread, and save writes it as a JPEG on the IO dispatcher, then
 * returns to the main thread for toasts and the gallery broadcast. mBitmap is recycled before each
 * capture, after each write and on destroy.
 */
package com.milavel.medicine.ui.action.activity

import com.milavel.base.utils.setBackgroundDividerEnabled
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.webkit.JavascriptInterface
import androidx.appcompat.widget.AppCompatButton
import com.qmuiteam.qmui.widget.QMUIEmptyView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.milavel.base.basic.BaseActivity
import com.milavel.base.bean.currentDialogStyle
import com.milavel.base.share.ShareDialog
import com.milavel.base.utils.StreamUtil
import com.milavel.base.utils.StringUtils
import com.milavel.base.utils.TDevice
import com.milavel.base.view.SimplexToast
import com.milavel.medicine.R
import com.milavel.medicine.ui.action.bean.ActionBean
import com.milavel.medicine.view.OWebView
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

class WebActionActivity : BaseActivity(), Callback, EasyPermissions.PermissionCallbacks, ShareDialog.OnShareClickListener {
    /**
     * Set in initBundle; the cast is non-null, so a missing bundle or a "param" of another type
     * throws there.
     */
    private lateinit var mAction: ActionBean
    /**
     * Created on the first QR button tap and reused; a successful save dismisses it.
     */
    private var mDialog: ShareActionDialog? = null
    /**
     * Built once, on the first share tap, and reused after that.
     */
    private var mShareDialog: ShareDialog? = null

    override fun initBundle(bundle: Bundle?): Boolean {
        mAction = bundle?.getSerializable("param") as ActionBean
        return super.initBundle(bundle)
    }

    override fun getContentView(): Int = R.layout.activity_web_action

    override fun initWidget() {
        super.initWidget()
        val topBarLayout = findViewById<QMUITopBarLayout>(R.id.topbar)
        topBarLayout.setTitle(mAction.title)
        topBarLayout.setBackgroundDividerEnabled(true)
        topBarLayout.addLeftBackImageButton().setOnClickListener { finish() }
        // Shows the loading state; the page-load callback hides it.
        refresh()
        findViewById<AppCompatButton>(R.id.bt_copy).setOnClickListener { TDevice.copyTextToBoard(this, mAction.share_url) }
        findViewById<AppCompatButton>(R.id.bt_qrcode).setOnClickListener {
            if (mDialog == null)
                mDialog = ShareActionDialog(this, mAction.share_url, this)
            mDialog?.show()
        }

        findViewById<AppCompatButton>(R.id.bt_share).setOnClickListener {
            share()
        }

        // The bridge is registered only on API 17 and above, where page script can reach only
        // methods marked @JavascriptInterface.
        if (android.os.Build.VERSION.SDK_INT >= 17) {
            // Exposed to the page as "contact"; opens the withdraw screen for this action
            val js = object : ActionInterface {
                @JavascriptInterface
                override fun callTx() {
                    // The action's id goes to WithdrawActivity as the "param" extra.
                    var itemId = mAction.id
                    val intent = Intent(this@WebActionActivity,WithdrawActivity::class.java)
                    intent.putExtra("param",itemId)
                    startActivity(intent)
                }
            }
            findViewById<OWebView>(R.id.webview).addJavascriptInterface(js, "contact")
        }
    }

    private fun refresh() {
        findViewById<QMUIEmptyView>(R.id.emptyView).setLoadingShowing(true)
        val webview = findViewById<OWebView>(R.id.webview)
        // The callback looks the empty view up again with a safe call, so hide is skipped if the
        // view is not found.
        webview.loadPayUrlAsync(mAction.show_url, {
            findViewById<QMUIEmptyView>(R.id.emptyView)?.hide()
        })
    }

    /**
     * Callback hook that reloads the page and shows the loading state again.
     */
    override fun onRefresh() {
        refresh()
    }

    /**
     * Returns null for a view with zero width or height, or when allocation fails. A 720×1280 view
     * needs 720·1280·4 = 3,686,400 bytes in ARGB_8888.
     */
    private fun create(v: View): Bitmap? {
        var bitmap: Bitmap?
        try {
            val width = v.width
            val height = v.height
            if (width <= 0 || height <= 0) return null
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

            val canvas = Canvas(bitmap!!)
            // Areas the view leaves transparent come out white in the saved image.
            canvas.drawColor(Color.WHITE)

            // Keep the cancel button out of the captured image
            v.findViewById<AppCompatButton>(R.id.bt_cancel).visibility = View.INVISIBLE

            // Places the view at the origin at its current size before drawing it into the canvas.
            v.layout(0, 0, width, height)
            v.draw(canvas)


            v.findViewById<AppCompatButton>(R.id.bt_cancel).visibility = View.VISIBLE

        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
            // The cancel button is made visible again on the failure path too, so the dialog is
            // not left without it.
            v.findViewById<AppCompatButton>(R.id.bt_cancel).visibility = View.VISIBLE
            return null
        }

        return bitmap
    }

    /**
     * Called by the QR dialog with the view to capture; if it was never called, saveQRCode shows
     * the failure toast.
     */
    override fun setCropView(view: View?) {
        mSaveView = view
    }

    private var mBitmap: Bitmap? = null
    private var mSaveView: View? = null
    /**
     * Recycles only a bitmap that exists and is not yet recycled; mBitmap keeps pointing at the
     * recycled object.
     */
    private fun recycle() {
        if (mBitmap?.isRecycled != null && !mBitmap?.isRecycled!!) {
            mBitmap?.recycle()
        }
    }

    /**
     * Request code 1 matches the annotation, so EasyPermissions calls this method again after the
     * grant and the save resumes.
     */
    @AfterPermissionGranted(1)
    override fun requestExternalStorage() {
        if (EasyPermissions.hasPermissions(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            saveQRCode()
        } else {
            EasyPermissions.requestPermissions(
                this,
                "需要开启示例健康对您手机的存储权限才能下载安装",
                1,
                "android.permission.WRITE_EXTERNAL_STORAGE"
            )
        }

    }

    private fun saveQRCode() {
        if (mSaveView == null) {
            SimplexToast.show("保存失败")
            return
        }

        // Frees the previous capture before mBitmap is replaced.
        recycle()

        mBitmap = create(mSaveView!!)
        if (mBitmap == null) {
            SimplexToast.show("保存失败")
            return
        }
        // Only the file write runs on the IO dispatcher; the capture has already run on the
        // calling thread, where views are drawn.
        launch(Dispatchers.IO) {
            save(mBitmap!!)
        }

    }

    private suspend fun save(bitmap: Bitmap) {
        var fos: FileOutputStream? = null
        var path: String? = null
        try {
            var filePath =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).absolutePath + File.separator + "示例健康/save/"

            var file = File(filePath)
            if (!file.exists()) {
                file.mkdirs()
            }

            // filePath already ends in a separator, so this gives
            // "<Pictures>/…/save/<millis>.jpg", a new name on each save.
            path = String.format("%s%s.jpg", filePath, System.currentTimeMillis())
            fos = FileOutputStream(path)
            // Quality 100 keeps as much of the QR image as JPEG allows.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            fos.flush()
            fos.close()
            // path is a var, so it is copied to a val for the main-thread block.
            val finalPath = path
            withContext(Dispatchers.Main) {
                SimplexToast.show("保存成功")
                mDialog?.dismiss()
                // Let the gallery pick up the saved image
                val uri = Uri.fromFile(File(finalPath))
                val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri)
                sendBroadcast(intent)
            }

        } catch (e: Exception) {
            e.printStackTrace()
            withContext(Dispatchers.Main) {
                SimplexToast.show("保存失败")
            }

        } finally {
            // Closes the stream on the failure path too, and the bitmap is recycled whether or not
            // the write worked.
            StreamUtil.close(fos)
            recycle()
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
    }

    /**
     * Offers to open the app settings screen so the user can grant storage by hand.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        QMUIDialog.MessageDialogBuilder(this)
            .setTitle("温馨提示")
            .setMessage("需要开启示例健康对您手机的存储权限才能下载安装，是否现在开启")
            .addAction("取消") { dialog, i ->
                dialog.dismiss()
            }
            .addAction(0, "确定", QMUIDialogAction.ACTION_PROP_NEGATIVE) { dialog, i ->
                startActivity(Intent(Settings.ACTION_APPLICATION_SETTINGS))
                dialog.dismiss()
            }
            .create(currentDialogStyle).show()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // EasyPermissions turns the result into onPermissionsGranted or onPermissionsDenied and
        // re-runs the annotated method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onReport() {

    }

    /**
     * Drops the dialog and view references and frees the bitmap before the activity goes away.
     */
    override fun onDestroy() {
        mDialog = null
        recycle()
        mSaveView = null
        super.onDestroy()
    }

    private fun share() {
        if (null == mShareDialog) {
            // A null or empty title or intro falls back to the default text.
            var title = mAction.title ?: ""
            var content = mAction.intro ?: ""
            if (TextUtils.isEmpty(title))
                title = "示例健康"
            if (TextUtils.isEmpty(content))
                content = "示例健康"
            ShareDialog(this, "123", null, false)
                .title(title)
                .content(content)
                .imageUrl(StringUtils.getPhoto(mAction.pic))
                .url(mAction.share_url)
                .with().run {
                    // run's receiver is the dialog built by with(), kept here so later taps reuse
                    // it.
                    mShareDialog = this
                }
            mShareDialog?.setmShareListener(this)
        }
        mShareDialog?.show()

    }


    override fun onResume() {
        super.onResume()
        // On return to this screen, for example from a share target, the share dialog's progress
        // indicator is hidden and the dialog is dismissed.
        mShareDialog?.run {
            hideProgressDialog()
            dismiss()
        }

    }

}
