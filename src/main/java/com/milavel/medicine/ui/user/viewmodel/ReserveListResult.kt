package com.milavel.medicine.ui.user.viewmodel

import com.milavel.base.bean.ApiResponse
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.user.bean.MyApply

suspend fun MyApplyListViewModel.reserveListResult(): ApiResponse<List<MyApply>> {
    // Requests the page numbered mPage with the current mStatus filter.
    return VRetrofit.service.getMyApplys(mPage, 2, mStatus)
}
