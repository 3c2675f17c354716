package com.milavel.medicine.ui.medicalbeauty.viewmodel

import com.milavel.base.bean.ApiResponse
import com.milavel.medicine.ui.medicalbeauty.bean.BeautyOrderDetail

/**
 * Publishes the fetched order detail to orderDetail; data may be null.
 */
internal fun BeautyOrderViewModel.orderDetailSuccess(result: ApiResponse<BeautyOrderDetail>) {
    orderDetail.value = result.data
}
