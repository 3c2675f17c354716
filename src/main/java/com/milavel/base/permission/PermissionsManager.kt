/*
 * Permission checks and requests, served from a lazy singleton.
 * requestPermissionsIfNecessaryForResult filters out what is already granted, then hands the rest
 * to a headless RequestFragment that it adds at once. The fragment asks the system in onCreate,
 * receives the answer, removes itself and calls the action. Its fields carry the request, so they
 * must be set before it is added.
 */
package com.milavel.base.permission

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.milavel.base.basic.BaseApplication

/**
 * Runtime permissions. A request runs through an invisible fragment added to the activity, so the
 * result reaches the [PermissionsResultAction] without the screen forwarding anything.
 */
class PermissionsManager private constructor() {

    companion object {
        private val manager by lazy { PermissionsManager() }

        @JvmStatic
        fun getInstance(): PermissionsManager = manager

        private const val TAG = "permissions_manager"
    }

    /**
     * A null context falls back to the application instance.
     */
    fun hasPermission(context: Context?, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context ?: BaseApplication.mInstance, permission) == PackageManager.PERMISSION_GRANTED

    /**
     * Single-permission form, the same as hasPermission.
     */
    fun hasAllPermissions(context: Context?, permission: String): Boolean = hasPermission(context, permission)

    fun hasAllPermissions(context: Context?, permissions: Array<String>): Boolean = permissions.all { hasPermission(context, it) }

    /**
     * Calls [action]'s onGranted at once when everything is granted already; otherwise asks for the
     * missing permissions and then calls onGranted, or onDenied with the first refused one.
     */
    fun requestPermissionsIfNecessaryForResult(activity: Activity?, permissions: Array<String>, action: PermissionsResultAction?) {
        activity ?: return
        // Only permissions not yet granted are asked for.
        val missing = permissions.filterNot { hasPermission(activity, it) }
        if (missing.isEmpty()) {
            action?.onGranted()
            return
        }
        val fm = (activity as? FragmentActivity)?.supportFragmentManager
        // Without a FragmentActivity, or after its state was saved, no fragment can be added; this
        // is reported as a denial of the first missing permission.
        if (fm == null || fm.isStateSaved) {
            action?.onDenied(missing[0])
            return
        }
        val fragment = RequestFragment()
        fragment.pending = missing.toTypedArray()
        fragment.action = action
        // commitNow adds the fragment synchronously, so its onCreate and the request start within
        // this call.
        fm.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss()
    }

    /** Asks once, reports, and removes itself. */
    class RequestFragment : Fragment() {
        var pending: Array<String>? = null
        var action: PermissionsResultAction? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            val asked = pending
            // A fragment restored without its fields has nothing to ask and simply removes itself.
            if (asked == null) finish() else @Suppress("DEPRECATION") requestPermissions(asked, 7001)
        }

        @Suppress("OVERRIDE_DEPRECATION")
        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            // Index of the first answer that is not granted; a missing grant result counts as
            // refused.
            val denied = permissions.indices.firstOrNull { grantResults.getOrNull(it) != PackageManager.PERMISSION_GRANTED }
            val a = action
            // The action is read first, and the fragment is removed before the callback runs.
            finish()
            when {
                a == null -> Unit
                // An empty answer, as when the request was interrupted, is reported as a denial of
                // the first asked permission, or of "" if there is none.
                permissions.isEmpty() -> a.onDenied(pending?.firstOrNull() ?: "")
                denied == null -> a.onGranted()
                else -> a.onDenied(permissions[denied])
            }
        }

        private fun finish() {
            // Skipped when the fragment is no longer attached.
            if (isAdded) parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        }
    }
}
