/*
 * Manages a paged list of patients and deletes single patients. Each request runs through onLaunch
 * with a type tag, calls the service on the IO dispatcher, and then execute picks success, which
 * publishes to LiveData, or failure, which forwards the message and code with the same tag.
 */
package com.milavel.medicine.ui.medicalrecords.viewmodel

import androidx.lifecycle.MutableLiveData
import com.milavel.base.basic.BaseListViewModel
import com.milavel.base.bean.ErrorBean
import com.milavel.base.bean.EmptyBean
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.address.viewmodel.AddressViewModel
import com.milavel.medicine.ui.medicalrecords.bean.PatientBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MedicalRecordsViewModel : BaseListViewModel<PatientBean>() {

    companion object {
        /**
         * The delete tag is passed to onLaunch and onFailure, so observers can tell delete errors
         * apart from list errors.
         */
        val TYPE_DELETE = 1
    }

    val deleteData = MutableLiveData<EmptyBean>()

    /**
     * 删除就诊人
     */
    fun delete(id: String) {
        onLaunch(TYPE_DELETE) {
            // The call runs on IO, and the result comes back to the launching context. LiveData's
            // value setter must run on the main thread.
            val onResult = withContext(Dispatchers.IO) { VRetrofit.service.deletePatient(id) }
            onResult.execute({
                deleteData.value = onResult.data
            }, {
                onFailure(onResult.msg, onResult.code, TYPE_DELETE)
            })
        }
    }

    /**
     * 获取就诊人列表
     */
    override fun request(isMore: Boolean) {
        onLaunch(AddressViewModel.TYPE_DEFAULT) {
            val onResult = withContext(Dispatchers.IO) { VRetrofit.service.getPatients(mPage) }
            onResult.execute({
                if (isMore) {
                    moreData.value = onResult.data
                } else {
                    refreshData.value = onResult.data
                }
                // a page shorter than 20 items is the last one
                if (onResult.data.size < 20) {
                    noMoreData.value = ErrorBean(0, 0)
                }
                // The page number only advances on success, so a failed request asks for the same
                // page again.
                mPage++
                completeData.value = ErrorBean(0, 0)
            }, {
                onFailure(onResult.msg, onResult.code, AddressViewModel.TYPE_DEFAULT)
            })
        }
    }
}
