package com.milavel.medicine.ui.user.viewmodel

import com.milavel.base.bean.ApiResponse
import com.milavel.medicine.ui.user.bean.ApplyDetail

/**
 * Publishes the loaded ApplyDetail to detailData; a null body is published as is.
 */
internal fun ApplyDetailViewModel.detailSuccess(response: ApiResponse<ApplyDetail>) {
    detailData.value = response.data
}
