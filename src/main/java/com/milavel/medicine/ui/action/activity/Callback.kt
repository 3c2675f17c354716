/*
 * Two hooks: receive the view to capture, then request storage permission.
 */
package com.milavel.medicine.ui.action.activity

import android.view.View

interface Callback {

    /**
     * 申请权限
     */
    fun requestExternalStorage()

    /**
     * 设置截取的view
     */
    fun setCropView(view: View?)
}
