/*
 * Fetches a paged list of hospital cases and a single case detail from the network and publishes
 * each result through LiveData. Each request runs its service call on the IO dispatcher inside
 * onLaunch, then execute picks either the success lambda, which stores the data, or the failure
 * lambda, which passes msg and code to onFailure.
 */
package com.milavel.medicine.ui.medicalbeauty.viewmodel

import androidx.lifecycle.MutableLiveData
import com.milavel.base.basic.BaseViewModel
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.medicalbeauty.bean.CaseStudyDetail
import com.milavel.medicine.ui.medicalbeauty.bean.CaseStudyList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CaseStudyViewModel : BaseViewModel() {
    /**
     * Holds the number of the last list page delivered, starting at 1.
     */
    var page = 1
    val refreshData = MutableLiveData<CaseStudyList>()
    val loadMoreData = MutableLiveData<CaseStudyList>()
    val caseStudyDetail = MutableLiveData<CaseStudyDetail>()

    fun getBeautyCaseList(isMore: Boolean, type: String, caseId: String) {
        // page takes the new number only once that page has been delivered, so a failed
        // load-more asks for the same page again; a refresh always restarts at 1.
        val nextPage = if (isMore) {
            page + 1
        } else {
            1
        }
        onLaunch(0) {
            val result = withContext(Dispatchers.IO) {
                VRetrofit.service.beautyApiItemHospitalCaseList(
                    nextPage, type, caseId
                )
            }
            result.execute({
                page = nextPage
                // Refresh and load-more results go to separate LiveData, so observers can tell
                // them apart.
                if (isMore) loadMoreData.value = result.data else refreshData.value = result.data
            }, {
                onFailure(result.msg, result.code, 0)
            })
        }
    }


    fun getBeautyCaseDetail(caseId: String) {
        onLaunch(0) {
            val result = withContext(Dispatchers.IO) {
                VRetrofit.service.beautyApiItemHospitalCaseDetail(caseId)
            }
            result.execute({
                // Each successful detail load replaces the previous value, whatever caseId it came
                // from.
                caseStudyDetail.value = result.data
            }, {
                onFailure(result.msg, result.code, 0)
            })
        }
    }

}
