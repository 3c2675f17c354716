package com.milavel.medicine.ui.chufang.viewmodel

import androidx.lifecycle.MutableLiveData
import com.milavel.base.basic.BaseViewModel
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.chufang.bean.ChuFang
import com.milavel.medicine.ui.shop.bean.DrugBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

class ChuFangDetailViewModel : BaseViewModel() {
    /**
     * Filled by detail when the result's success branch runs, with the result's data as returned.
     */
    val detailData = MutableLiveData<ChuFang>()
    /**
     * Filled by detailLb with the result's data, which may be null.
     */
    val detailLbData = MutableLiveData<List<DrugBean>?>()

    fun detail(id: String) {
        onLaunch(0) {
            // The request runs on Dispatchers.IO, and withContext resumes in the launching
            // coroutine's context before the result is handled.
            val result = withContext(Dispatchers.IO) { VRetrofit.service.getChuFangDetail(id) }
            result.execute({ detailData.value = result.data }, { onFailure(result.msg, result.code, 0) })
        }
    }

    fun detailLb(id: String) {
        // Only page 1 is requested, and goodsTypeId is fixed; only classId changes, taking the id
        // argument.
        val builder = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("page", "1")
        builder.addFormDataPart("goodsTypeId", "50")
        builder.addFormDataPart("classId", id)
        onLaunch(0) {
            val result =
                withContext(Dispatchers.IO) { VRetrofit.service.getShops(builder.build()) }
            // On failure, the result's msg and code go to onFailure with the same 0 that was
            // passed to onLaunch.
            result.execute({ detailLbData.value = result.data }, { onFailure(result.msg, result.code, 0) })
        }
    }
}
