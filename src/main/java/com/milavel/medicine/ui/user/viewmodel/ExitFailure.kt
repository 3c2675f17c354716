package com.milavel.medicine.ui.user.viewmodel

import com.milavel.base.bean.ApiResponse
import com.milavel.base.bean.EmptyBean

/**
 * Tag 7 marks this failure as coming from exit, apart from delete's 3 and detail's 0.
 */
internal fun ApplyDetailViewModel.exitFailure(response: ApiResponse<EmptyBean>) {
    onFailure(response.msg, response.code, 7)
}
