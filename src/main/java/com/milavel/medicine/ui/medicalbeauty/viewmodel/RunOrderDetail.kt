package com.milavel.medicine.ui.medicalbeauty.viewmodel

import androidx.lifecycle.viewModelScope
import com.milavel.base.bean.execute

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun BeautyOrderViewModel.getOrderDetail(orderId: String) {
    viewModelScope.launch {
        // Only the network request runs on Dispatchers.IO.
        val response = withContext(Dispatchers.IO) {
            orderDetailRequest(orderId)
        }
        // Handlers run after withContext returns, back on the viewModelScope context, not on IO.
        execute(response, { orderDetailSuccess(response) }, { orderDetailFailure(response) })
    }
}
