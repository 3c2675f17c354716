// Stand-in for YImagePicker (com.ypx.imagepicker): not served by Maven Central. No picker UI of its own: pick() opens the system's content chooser, if there is one.
package com.ypx.imagepicker

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.ypx.imagepicker.bean.ImageItem
import com.ypx.imagepicker.bean.MimeType
import com.ypx.imagepicker.data.OnImagePickCompleteListener
import com.ypx.imagepicker.presenter.IPickerPresenter
import java.io.File
import kotlin.concurrent.thread

object ImagePicker {
    /**
     * The presenter is ignored; YImagePicker draws its picker screens through it.
     */
    @JvmStatic fun withMulti(presenter: IPickerPresenter?) = MultiPickerBuilder()

    /** Options of the original picker's own UI (columns, camera, preview, originals, select mode, durations) are accepted and ignored. */
    class MultiPickerBuilder internal constructor() {
        private var max = 9
        private var types: Set<MimeType> = MimeType.values().toSet()
        private var filtered: Set<MimeType> = emptySet()
        private var videoSingle = false

        fun setMaxCount(n: Int) = apply { max = n }
        fun mimeTypes(t: Set<MimeType>) = apply { types = t }
        fun filterMimeTypes(vararg t: MimeType) = apply { filtered = t.toSet() }
        fun setVideoSinglePick(b: Boolean) = apply { videoSingle = b }
        fun setColumnCount(n: Int) = this
        fun showCamera(b: Boolean) = this
        fun setPreview(b: Boolean) = this
        fun setPreviewVideo(b: Boolean) = this
        fun setSinglePickImageOrVideoType(b: Boolean) = this
        fun setSinglePickWithAutoComplete(b: Boolean) = this
        fun setOriginal(b: Boolean) = this
        fun setDefaultOriginal(b: Boolean) = this
        fun setSelectMode(mode: Int) = this
        fun setMaxVideoDuration(ms: Long) = this
        fun setMinVideoDuration(ms: Long) = this

        /** Opens the chooser; each picked item is copied to the cache dir off the main thread, then [listener] gets them on the main thread. Nothing happens if [activity] is not a ComponentActivity or nothing can handle the request, and nothing is reported on cancel. */
        fun pick(activity: Activity, listener: OnImagePickCompleteListener) {
            val registry = (activity as? ComponentActivity)?.activityResultRegistry ?: return
            val mimes = (types - filtered).map { it.mime }.toTypedArray()
            val single = max <= 1 || (videoSingle && mimes.all { it.startsWith("video/") })
            val intent = Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
                .setType(mimes.map { it.substringBefore('/') }.distinct().singleOrNull()?.plus("/*") ?: "*/*")
                .putExtra(Intent.EXTRA_MIME_TYPES, mimes).putExtra(Intent.EXTRA_ALLOW_MULTIPLE, !single)
            if (intent.resolveActivity(activity.packageManager) == null) return
            var launcher: ActivityResultLauncher<Intent>? = null
            launcher = registry.register("ImagePicker#" + System.nanoTime(), ActivityResultContracts.StartActivityForResult()) { r ->
                launcher?.unregister()
                val d = r.data ?: return@register
                val uris = d.clipData?.let { c -> (0 until c.itemCount).map { c.getItemAt(it).uri } } ?: listOfNotNull(d.data)
                if (uris.isNotEmpty()) thread(name = "ImagePicker") {
                    // The system chooser sets no limit, so picks past max are dropped here, where
                    // YImagePicker's own screen stops selection at max.
                    val items = ArrayList(uris.take(if (single) 1 else max).mapNotNull { copy(activity, it) })
                    activity.runOnUiThread { if (items.isNotEmpty()) listener.onImagePickComplete(items) }
                }
            }
            launcher.launch(intent)
        }

        private fun copy(activity: Activity, uri: Uri): ImageItem? = runCatching {
            val type = activity.contentResolver.getType(uri)
            val ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(type)?.let { ".$it" } ?: ""
            val out = File(activity.cacheDir, "picked_${System.nanoTime()}$ext")
            activity.contentResolver.openInputStream(uri)!!.use { i -> out.outputStream().use { i.copyTo(it) } }
            ImageItem(out.path, type)
        }.getOrNull()
    }
}
