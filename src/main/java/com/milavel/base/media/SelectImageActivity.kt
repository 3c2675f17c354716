/*
 * Picks pictures through an invisible activity. show parks the options in a companion field,
 * because their callback cannot travel in an Intent, and starts the screen. onCreate takes the
 * options over and opens a chooser for images, with the camera when asked. onActivityResult
 * gathers the returned URIs or the camera thumbnail, and a background thread copies or crops them
 * into cache files. deliver then clears the shared state, closes the screen and hands the paths to
 * the callback. Only one pick runs at a time, since a second show replaces the parked options.
 */
package com.milavel.base.media

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import androidx.core.content.ContextCompat
import com.milavel.base.media.config.SelectOptions
import com.milavel.base.utils.AppOperator
import com.milavel.base.utils.StreamUtil
import java.io.File
import java.io.FileOutputStream

/**
 * The picture picker: an invisible screen that opens the system picker (and, with hasCam, offers
 * the camera too), copies the chosen pictures into the app's cache, crops them when the options ask
 * for it, hands their paths to the options' callback and closes.
 */
class SelectImageActivity : Activity() {

    companion object {
        private const val REQUEST_PICK = 0x51
        /**
         * Set by show, read in onCreate and cleared by deliver.
         */
        private var pending: SelectOptions? = null

        @JvmStatic
        fun show(context: Context, options: SelectOptions) {
            pending = options
            val intent = Intent(context, SelectImageActivity::class.java)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    private var options: SelectOptions? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        options = pending
        // Without parked options, for instance after the process was restarted, there is nothing
        // to report to, so the screen closes.
        if (options == null) {
            finish()
            return
        }
        // Only the first creation opens the chooser; a recreated screen waits for the result of
        // the chooser already open.
        if (savedInstanceState == null) pick()
    }

    private fun pick() {
        val opts = options ?: return
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
        // Multiple selection is asked for only when more than one picture may be taken.
        if (opts.selectCount > 1) intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        val chooser = Intent.createChooser(intent, "选择图片")
        // Without an output file the camera returns a small picture in the result's extras.
        if (opts.hasCam && cameraAllowed()) chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(Intent(MediaStore.ACTION_IMAGE_CAPTURE)))
        try {
            @Suppress("DEPRECATION")
            startActivityForResult(chooser, REQUEST_PICK)
        } catch (e: ActivityNotFoundException) {
            // When no app can pick, the callback gets an empty array, just as on a cancel.
            deliver(emptyList())
        }
    }

    /** A declared but refused CAMERA permission makes the capture intent throw, so it is left out then. */
    private fun cameraAllowed(): Boolean {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) return true
        @Suppress("DEPRECATION")
        val declared = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS).requestedPermissions
        // A manifest with no permission list counts as not declaring CAMERA.
        return declared?.contains(Manifest.permission.CAMERA) != true
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        @Suppress("DEPRECATION")
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_PICK) return
        // A cancel, or a result without data, reports an empty array.
        if (resultCode != RESULT_OK || data == null) {
            deliver(emptyList())
            return
        }
        val opts = options ?: return finish()
        val uris = ArrayList<Uri>()
        // Multiple picks arrive as clip data; a single pick comes in data.data, which is read only
        // when no clip item had a URI.
        data.clipData?.let { clip -> for (i in 0 until clip.itemCount) clip.getItemAt(i).uri?.let { uris.add(it) } }
        if (uris.isEmpty()) data.data?.let { uris.add(it) }
        @Suppress("DEPRECATION")
        val shot = data.extras?.get("data") as? Bitmap
        AppOperator.runOnThread(Runnable {
            val paths = ArrayList<String>()
            // URIs beyond selectCount are dropped, and a picture that fails to save is skipped, so
            // the array may be shorter than the pick.
            uris.take(opts.selectCount).forEachIndexed { i, uri -> save(uri, i, opts)?.let { paths.add(it) } }
            // The thumbnail is used only when no URI produced a file, and it is cropped like a
            // picked picture.
            if (paths.isEmpty() && shot != null) write(crop(shot, opts), "jpg", 0)?.let { paths.add(it) }
            // Back on the main thread, because deliver finishes the activity and runs the
            // callback.
            runOnUiThread { deliver(paths) }
        })
    }

    private fun deliver(paths: List<String>) {
        // The callback is read before the options are cleared; a later call finds none, so the
        // callback runs at most once per screen.
        val callback = options?.callback
        pending = null
        options = null
        finish()
        callback?.invoke(paths.toTypedArray())
    }

    /** Copies one picked picture into the cache (a cropped JPEG when cropping), giving its path. */
    private fun save(uri: Uri, index: Int, opts: SelectOptions): String? = try {
        if (opts.hasCrop) {
            val bitmap = contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
            bitmap?.let { write(crop(it, opts), "jpg", index) }
        } else {
            // Only GIFs keep their own extension, with their bytes copied unchanged so an
            // animation survives; every other type is named .jpg.
            val ext = if (contentResolver.getType(uri) == "image/gif") "gif" else "jpg"
            val file = target(ext, index)
            contentResolver.openInputStream(uri)?.use { input -> FileOutputStream(file).use { input.copyTo(it) } }
            // An empty copy counts as a failure. Any exception gives null, so one bad URI does not
            // stop the others.
            if (file.length() > 0) file.absolutePath else null
        }
    } catch (e: Exception) {
        null
    }

    private fun crop(src: Bitmap, opts: SelectOptions): Bitmap {
        if (!opts.hasCrop) return src
        // Worked example: a 1000x800 picture cropped to 300x300 has ratio 1, so h = 1000 exceeds
        // 800; the cut becomes 800x800 at x = 100, y = 0, and is then scaled to 300x300.
        val ratio = opts.cropWidth.toFloat() / opts.cropHeight
        var w = src.width
        var h = (w / ratio).toInt()
        // Another example: 1000x800 cropped to 400x200 has ratio 2, and h = 500 fits, so the cut
        // is 1000x500 at y = 150.
        if (h > src.height) {
            h = src.height
            w = (h * ratio).toInt()
        }
        // The cut is centred and is at least 1x1.
        val cut = Bitmap.createBitmap(src, (src.width - w) / 2, (src.height - h) / 2, w.coerceAtLeast(1), h.coerceAtLeast(1))
        return Bitmap.createScaledBitmap(cut, opts.cropWidth, opts.cropHeight, true)
    }

    private fun write(bitmap: Bitmap, ext: String, index: Int): String? {
        val file = target(ext, index)
        var out: FileOutputStream? = null
        return try {
            out = FileOutputStream(file)
            // ext only names the file; the bytes are always JPEG at quality 90.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
            file.absolutePath
        } catch (e: Exception) {
            null
        } finally {
            // Closed whether compress succeeded or threw.
            StreamUtil.close(out)
        }
    }

    private fun target(ext: String, index: Int): File {
        val dir = File(cacheDir, "picked").apply { mkdirs() }
        // The time plus the index keeps names apart within one batch, e.g. img_<millis>_0.jpg and
        // img_<millis>_1.jpg.
        return File(dir, "img_${System.currentTimeMillis()}_$index.$ext")
    }
}
