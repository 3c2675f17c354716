package com.milavel.medicine.ui.user.viewmodel

import com.milavel.base.bean.ApiResponse
import com.milavel.base.bean.EmptyBean

/**
 * Reports failure with tag 3, which keeps delete errors apart from exit (7) and detail (0).
 */
internal fun ApplyDetailViewModel.deleteFailure(response: ApiResponse<EmptyBean>) {
    onFailure(response.msg, response.code, 3)
}
