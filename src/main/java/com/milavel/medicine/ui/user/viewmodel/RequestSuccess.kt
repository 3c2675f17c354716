package com.milavel.medicine.ui.user.viewmodel

import com.milavel.base.bean.ApiResponse
import com.milavel.base.bean.ErrorBean
import com.milavel.medicine.ui.user.bean.MyApply

suspend fun MyApplyListViewModel.requestSuccess(isMore: Boolean, result: ApiResponse<List<MyApply>>) {
    if (isMore) {
        moreData.value = result.data
    } else {
        // A refresh replaces the list and updates the total count.
        refreshData.value = result.data
        searchCount.value = result.num
    }
    // A page shorter than 20 items means there is nothing more to load
    if (result.data.size < 20) {
        noMoreData.value = ErrorBean(0, 0)
    }
    // The page advances only on success, so a failed load retries the same page.
    mPage++
    completeData.value = ErrorBean(0, 0)
}
