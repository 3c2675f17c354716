/*
 * Callback for a filter picker; cancel must be implemented, while the three confirm callbacks
 * default to no-ops, so implementers override only the ones they use.
 */
package com.milavel.medicine.ui.greenpass.interface_

import com.milavel.medicine.ui.greenpass.bean.GPDepAdsBean

/**
 * 筛选监听接口
 */
interface OnFilterListener {
    fun cancel(type: Int)
    fun ensureDepartment(type: Int, currentItem: GPDepAdsBean?, currentItemChild: GPDepAdsBean.Child?) {}
    fun ensureAddress(type: Int, currentItem: GPDepAdsBean?, currentItemChild: GPDepAdsBean.Child?) {}
    fun ensureStr(type: Int, currentItem: String) {}
}
