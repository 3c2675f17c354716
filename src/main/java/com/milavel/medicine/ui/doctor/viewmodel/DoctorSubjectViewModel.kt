/*
 * Loads the subjects for one doctor id page by page, posting page and did as a form on the IO
 * dispatcher and sending the response to the refresh or more-data values, with the same paging
 * rules as the doctor search.
 */
package com.milavel.medicine.ui.doctor.viewmodel

import com.milavel.base.basic.BaseListViewModel
import com.milavel.base.bean.ErrorBean
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.subject.bean.SubjectBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

class DoctorSubjectViewModel : BaseListViewModel<SubjectBean>() {

    private var mId = ""

    /**
     * Unlike setQuery, this only stores the id and starts no load, so a refresh has to be
     * triggered separately to send the new id.
     */
    fun setId(id: String) {
        mId = id
    }

    override fun request(isMore: Boolean) {
        val body = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("page", mPage.toString())
            .addFormDataPart("did", mId)
        onLaunch(0) {
            val result = withContext(Dispatchers.IO) {
                VRetrofit.service.getDoctorsSubjects(body.build())
            }
            result.execute({
                if (isMore) {
                    moreData.value = result.data
                } else {
                    refreshData.value = result.data
                    searchCount.value = result.num
                }
                // fewer than a full page means this was the last one
                if (result.data.size < 20) {
                    // If the last page holds exactly 20 rows, noMoreData stays unset, so one more
                    // request returns an empty page before the end is flagged.
                    noMoreData.value = ErrorBean(0, 0)
                }
                mPage++
                completeData.value = ErrorBean(0, 0)
            }, {
                // On failure mPage is left unchanged, and the message and code go to onFailure.
                onFailure(result.msg, result.code, 0)
            })
        }
    }
}
