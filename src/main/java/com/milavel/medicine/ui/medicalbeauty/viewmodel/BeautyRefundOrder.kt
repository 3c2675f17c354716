package com.milavel.medicine.ui.medicalbeauty.viewmodel

import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.MultipartBody

suspend fun BeautyOrderViewModel.refundOrder(file: MultipartBody) {
	// The refund upload runs on the IO dispatcher so the caller's thread is not blocked.
	val result = withContext(Dispatchers.IO) {
		VRetrofit.service.beautyApiApplyRefund(file)
	}
	result.execute({
		orderRefundResp.value = result.data
	}, {
		// On failure the response message and code go to onFailure with a fixed third argument of
		// 0.
		onFailure(result.msg, result.code, 0)
	})
}
