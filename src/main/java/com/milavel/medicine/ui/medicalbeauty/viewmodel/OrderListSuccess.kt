package com.milavel.medicine.ui.medicalbeauty.viewmodel

import com.milavel.base.bean.ApiResponse
import com.milavel.medicine.ui.medicalbeauty.bean.BeautyOrderItem

/**
 * isMore picks the target: loadMoreData for appended pages, refreshData for a fresh first page.
 */
internal fun BeautyOrderViewModel.orderListSuccess(isMore: Boolean, result: ApiResponse<List<BeautyOrderItem>>) {
    if (isMore) {
        loadMoreData.value = result.data
    } else {
        refreshData.value = result.data
    }
}
