package com.milavel.medicine.ui.medicalbeauty.viewmodel

import com.milavel.base.bean.ApiResponse

/**
 * Publishes the delete response payload to observers of orderDeleteResp; data may be null.
 */
internal fun BeautyOrderViewModel.deleteOrderSuccess(result: ApiResponse<Any>) {
    orderDeleteResp.value = result.data
}
