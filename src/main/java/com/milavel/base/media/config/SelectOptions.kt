/*
 * Immutable options for SelectImageActivity, made only through Builder. Each setter returns the
 * builder for chaining, and build copies the builder's current values.
 */
package com.milavel.base.media.config

/**
 * What SelectImageActivity picks: how many images, whether the camera is offered, an optional
 * crop size, the images already chosen, and the callback that receives the local file paths.
 */
class SelectOptions private constructor(
    val selectCount: Int,
    val hasCam: Boolean,
    val cropWidth: Int,
    val cropHeight: Int,
    val selectedImages: List<String>,
    val callback: ((Array<String>) -> Unit)?
) {
    /**
     * Cropping needs both sides positive, so setCrop(300, 0) means no crop.
     */
    val hasCrop: Boolean get() = cropWidth > 0 && cropHeight > 0

    /**
     * Defaults: one picture, no camera, no crop, nothing preselected, no callback.
     */
    class Builder {
        private var selectCount = 1
        private var hasCam = false
        private var cropWidth = 0
        private var cropHeight = 0
        private var selected: List<String> = emptyList()
        private var callback: ((Array<String>) -> Unit)? = null

        /**
         * Values below 1 become 1, so 0 asks for a single picture.
         */
        fun setSelectCount(count: Int) = apply { selectCount = count.coerceAtLeast(1) }
        fun setHasCam(hasCam: Boolean) = apply { this.hasCam = hasCam }
        /** The picked image is cut to this aspect ratio at its centre and scaled to this size. */
        fun setCrop(width: Int, height: Int) = apply { cropWidth = width; cropHeight = height }
        /**
         * null is stored as an empty list.
         */
        fun setSelectedImages(images: List<String>?) = apply { selected = images ?: emptyList() }
        /** Receives the paths of the picked images; an empty array when the user cancelled. */
        fun setCallback(callback: (Array<String>) -> Unit) = apply { this.callback = callback }
        fun build() = SelectOptions(selectCount, hasCam, cropWidth, cropHeight, selected, callback)
    }
}
