/*
 * Loads medical-beauty institution data for a screen: a paged institution list, one institution's
 * detail and its comments. Each method starts work through onLaunch, calls VRetrofit.service on
 * Dispatchers.IO, then hands execute two blocks: one posts response.data to a LiveData, the other
 * passes msg and code to onFailure. The only shared state is page, which only getInstitutionList
 * reads and advances.
 */
package com.milavel.medicine.ui.medicalbeauty.viewmodel

import androidx.lifecycle.MutableLiveData

import com.milavel.base.basic.BaseViewModel
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.medicalbeauty.bean.InstitutionDetail
import com.milavel.medicine.ui.medicalbeauty.bean.InstitutionItem
import com.milavel.medicine.ui.medicalbeauty.bean.MBComment

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class InstitutionViewModel : BaseViewModel() {

    var page = 1

    /**
     * Refresh results go here and load-more results to loadMoreData, so an observer can tell a
     * replaced list from an appended page.
     */
    val refreshData = MutableLiveData<List<InstitutionItem>?>()
    val loadMoreData = MutableLiveData<List<InstitutionItem>>()

    //医院
    val institutionDetail = MutableLiveData<InstitutionDetail?>()

    val institutionCommentList = MutableLiveData<MBComment>()

    fun getInstitutionList(isMore: Boolean) {
        // Refresh asks for page 1 and the first load-more for page 2; page takes the new number
        // only once that page has been delivered, so a failed load-more asks for it again.
        val nextPage = if (isMore) page + 1 else 1
        onLaunch(0) {
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.beautyApiHospitalList(nextPage)
            }
            response.execute({
                // page is updated before the value is posted, so an observer that starts another
                // load-more right away reads the new number.
                page = nextPage
                if (isMore)
                    loadMoreData.value = response.data
                else
                    refreshData.value = response.data
            }, {
                onFailure(response.msg, response.code, 0)
            })
        }
    }

    fun getInstitutionDetail(hospId: String) {
        onLaunch(0) {
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.beautyApiHospitalDetail(hospId)
            }
            response.execute({
                institutionDetail.value = response.data
            }, {
                onFailure(response.msg, response.code, 0)
            })
        }
    }

    fun getInsCommentList(hospId: String) {
        onLaunch(0) {
            val response = withContext(Dispatchers.IO) {
                // Only hospId changes between calls; the first two arguments are always "1".
                VRetrofit.service.beautyApiCommentList("1", "1", hospId)
            }
            response.execute({
                institutionCommentList.value = response.data
            }, {
                onFailure(response.msg, response.code, 0)
            })
        }
    }
}
