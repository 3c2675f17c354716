/*
 * Implemented by callers of PermissionsManager, which reports through onGranted, or through
 * onDenied with the refused permission.
 */
package com.milavel.base.permission

/** What to do once requested permissions are all granted, or when one is refused. */
abstract class PermissionsResultAction {
    abstract fun onGranted()

    abstract fun onDenied(permission: String)
}
