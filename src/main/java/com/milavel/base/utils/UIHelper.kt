package com.milavel.base.utils

import com.milavel.base.basic.BaseApplication

/** Screen-independent actions. */
object UIHelper {
    /**
     * Empties the app's files and cache folders (internal and external), the same folders whose
     * size the settings screen shows. [showToast] reports the result with a toast.
     */
    fun clearAppCache(showToast: Boolean) {
        val app = BaseApplication.mInstance
        FileUtil.clearDir(app.cacheDir)
        FileUtil.clearDir(app.filesDir)
        FileUtil.clearDir(MethodsCompat.getExternalCacheDir(app))
        if (showToast) SimpleToast.show("缓存清除成功")
    }
}
