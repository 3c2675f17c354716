package com.milavel.medicine.ui.user.viewmodel

import com.milavel.base.bean.ApiResponse
import com.milavel.medicine.ui.user.bean.MyApply

internal fun MyApplyRequestFailure(model: MyApplyListViewModel, result: ApiResponse<List<MyApply>>) = suspend {
    result.run {
        // Passes type 0, while the start path passes TYPE_START.
        model.onFailure(msg, code, 0)
    }
}
