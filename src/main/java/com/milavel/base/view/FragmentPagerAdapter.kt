/*
 * Subclasses supply the pages exactly as for FragmentStatePagerAdapter. The same fragment manager
 * is also kept in fm, so commitUpdate can flush the transactions that manager has queued.
 */
package com.milavel.base.view

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * A pager of fragments whose pages are really rebuilt when getItemPosition says POSITION_NONE (a
 * removed page's fragment is dropped, not kept for reuse), and where only the current page is
 * resumed. [commitUpdate] carries out the page changes still pending in the fragment manager, so
 * the current page's fragment has its view at once.
 */
abstract class FragmentPagerAdapter @JvmOverloads constructor(
    private val fm: FragmentManager,
    behavior: Int = BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
) : FragmentStatePagerAdapter(fm, behavior) {

    fun commitUpdate() {
        // Nothing is flushed while the manager is destroyed or has saved its state, so no work
        // runs against a dead or frozen manager.
        if (fm.isDestroyed || fm.isStateSaved) return
        try {
            fm.executePendingTransactions()
        } catch (e: IllegalStateException) {
            // Already inside a transaction: the pending changes run when it ends.
        }
    }
}
