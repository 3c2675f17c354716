package com.milavel.medicine.ui.user.viewmodel

import com.milavel.base.bean.ApiResponse
import com.milavel.base.bean.EmptyBean

/**
 * Sets exitData to the response body so observers learn the exit succeeded.
 */
internal fun ApplyDetailViewModel.exitSuccess(response: ApiResponse<EmptyBean>) {
    exitData.value = response.data
}
