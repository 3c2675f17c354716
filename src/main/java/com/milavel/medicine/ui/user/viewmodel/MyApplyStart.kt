package com.milavel.medicine.ui.user.viewmodel

import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal fun MyApplyStart(model: MyApplyListViewModel, orderCode: String, roomId: String, patientId: String) = suspend {
    // Only the request runs on the IO dispatcher; startData is assigned back on the caller's
    // context.
    val response = withContext(Dispatchers.IO) {
        VRetrofit.service.addJoin(orderCode)
    }
    response.execute({
        // Data may be null; the safe calls then skip the field copies, and null is still posted to
        // startData.
        with(response.data) {
            this?.roomId = roomId
            this?.patient_id = patientId
            this?.code = orderCode
        }
        model.startData.value = response.data
    }, {
        model.onFailure(response.msg, response.code, MyApplyListViewModel.TYPE_START)
    })
}
