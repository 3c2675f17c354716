/*
 * Loads one record's detail list page by page and uploads a doctor application as a multipart
 * body, both through VRetrofit on the IO dispatcher. setId should be called before request,
 * because each page query sends mId. Results are posted to LiveData, and failures go to onFailure
 * tagged 0 for the list or TYPE_APPLY for the upload.
 */
package com.milavel.medicine.ui.medicalrecords.viewmodel

import androidx.lifecycle.MutableLiveData
import com.milavel.base.basic.BaseListViewModel
import com.milavel.base.bean.ErrorBean
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.medicalrecords.bean.DoctorApplyResult
import com.milavel.medicine.ui.medicalrecords.bean.MRecordsDetail
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

class MRecordsDetailViewModel : BaseListViewModel<MRecordsDetail>() {
    /**
     * Stays empty until setId runs, and request sends whatever value it holds.
     */
    private var mId = ""

    fun setId(id: String) {
        mId = id
    }


    val applyData = MutableLiveData<DoctorApplyResult>()
    fun apply(file: MultipartBody) {
        onLaunch(TYPE_APPLY) {
            val data = withContext(Dispatchers.IO) {
                VRetrofit.service.okApplyDoctor(file)
            }
            execute(data, {
                applyData.value = data.data
            }, {
                onFailure(data.msg, data.code, TYPE_APPLY)
            })
        }
    }


    override fun request(isMore: Boolean) {
        onLaunch(0) {
            val data = withContext(Dispatchers.IO) {
                VRetrofit.service.getMRecords(mPage, mId)
            }
            execute(data, {
                if (isMore)
                    moreData.value = data.data
                else
                    refreshData.value = data.data

                // a page shorter than 20 items means there is nothing more to load
                if (data.data.size < 20) {
                    // For example, a 12-item page flags the end, while a full 20-item page leaves
                    // paging open.
                    noMoreData.value = ErrorBean(0, 0)
                }
                // The page counter advances after every successful load, whether it was a refresh
                // or a load-more.
                mPage++
                completeData.value = ErrorBean(0, 0)
            }, {
                onFailure(data.msg, data.code, 0)
            })
        }
    }

    companion object {
        val TYPE_APPLY = 1
    }
}
