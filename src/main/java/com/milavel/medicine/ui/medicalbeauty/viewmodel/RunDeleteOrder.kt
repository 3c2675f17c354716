package com.milavel.medicine.ui.medicalbeauty.viewmodel

import androidx.lifecycle.viewModelScope
import com.milavel.base.bean.execute

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun BeautyOrderViewModel.deleteOrder(id: String) {
    viewModelScope.launch {
        // The request runs on Dispatchers.IO to keep network work off the calling thread.
        val response = withContext(Dispatchers.IO) {
            deleteOrderRequest(id)
        }
        // Runs back on the viewModelScope context after IO, so success and failure handlers update
        // observable values there.
        execute(response, { deleteOrderSuccess(response) }, { deleteOrderFailure(response) })
    }
}
