package com.milavel.medicine.ui.user.viewmodel

import com.milavel.base.bean.ApiResponse
import com.milavel.medicine.ui.user.bean.ApplyDetail

/**
 * Tag 0 marks a detail-load failure, apart from delete's 3 and exit's 7.
 */
internal fun ApplyDetailViewModel.detailFailure(response: ApiResponse<ApplyDetail>) {
    onFailure(response.msg, response.code, 0)
}
