/*
 * Plain mutable holder filled by the caller. OpenBuilder's WeChat share reads url and title,
 * summary or else description, and thumbBitmap or else bitmapResID.
 */
package com.milavel.base.share

import android.graphics.Bitmap

/**
 * What is shared: texts, the link, and the picture as a resource, a bitmap or a URL.
 */
class Share {
    var appName: String? = null
    var title: String? = null
    var summary: String? = null
    var content: String? = null
    var description: String? = null
    var url: String? = null
    var imageUrl: String? = null
    var bitmapResID: Int = 0
    var appShareIcon: Int = 0
    var thumbBitmap: Bitmap? = null
    var isShowRefresh: Boolean = true
}
