package com.milavel.medicine.ui.medicalbeauty.viewmodel

import com.milavel.base.bean.ApiResponse
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.medicalbeauty.bean.BeautyOrderItem

/**
 * Paging comes from the view model's current page; a null state is passed through unchanged to the
 * order-list call.
 */
suspend fun BeautyOrderViewModel.requestOrderList(state: String?): ApiResponse<List<BeautyOrderItem>> =
	VRetrofit.service.beautyApiOrderList(page, state)
