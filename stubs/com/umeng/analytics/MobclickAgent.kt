// Stand-in for UMeng's MobclickAgent: the served SDK (common 9.8.9) fails JVM bytecode verification (VerifyError), so it cannot load off-device. Records calls only.
package com.umeng.analytics

object MobclickAgent {
    /**
     * Only AUTO here; UMeng's PageMode also has MANUAL, LEGACY_AUTO and LEGACY_MANUAL.
     */
    enum class PageMode { AUTO }

    var pageMode: PageMode? = null; private set

    @JvmStatic fun setPageCollectionMode(mode: PageMode) { pageMode = mode }
}
