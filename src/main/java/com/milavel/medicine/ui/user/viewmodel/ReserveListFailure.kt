package com.milavel.medicine.ui.user.viewmodel

import com.milavel.base.bean.ApiResponse
import com.milavel.medicine.ui.user.bean.MyApply

suspend fun MyApplyListViewModel.reserveListFailure(result: ApiResponse<List<MyApply>>) {
    // Type 0 marks a failure of the list load, unlike TYPE_QUIT used for leaving.
    onFailure(result.msg, result.code, 0)
}
