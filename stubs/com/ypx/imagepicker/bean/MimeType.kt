// Stand-in for YImagePicker (com.ypx.imagepicker): not served by Maven Central.
package com.ypx.imagepicker.bean

/**
 * Only these nine types, and no ofImage or ofAll; YImagePicker's MimeType lists more, such as BMP
 * and AVI.
 */
enum class MimeType(val mime: String) {
    JPEG("image/jpeg"), PNG("image/png"), GIF("image/gif"), WEBP("image/webp"),
    MP4("video/mp4"), THREEGPP("video/3gpp"), WEBM("video/webm"), MKV("video/x-matroska"), QUICKTIME("video/quicktime");

    companion object {
        @JvmStatic fun ofVideo(): Set<MimeType> = values().filter { it.mime.startsWith("video/") }.toSet()
    }
}
