package com.milavel.medicine.ui.user.viewmodel

import com.milavel.base.bean.ApiResponse
import com.milavel.base.bean.EmptyBean

/**
 * Publishes the response body to deleteData; the body is passed on even if empty.
 */
internal fun ApplyDetailViewModel.deleteSuccess(response: ApiResponse<EmptyBean>) {
    deleteData.value = response.data
}
