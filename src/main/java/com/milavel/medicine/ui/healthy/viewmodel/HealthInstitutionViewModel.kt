/*
 * Loads health institutions page by page into the inherited list LiveData, and loads a disease
 * list into diseaseData. Each is fetched through VRetrofit on the IO dispatcher. request sends a
 * page to refreshData or moreData according to isMore, then advances mPage.
 */
package com.milavel.medicine.ui.healthy.viewmodel

import androidx.lifecycle.MutableLiveData
import com.milavel.base.basic.BaseListViewModel
import com.milavel.base.bean.ErrorBean
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.healthy.bean.HealthInstitution
import com.milavel.medicine.ui.healthy.bean.HealthyDiseaseBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class HealthInstitutionViewModel : BaseListViewModel<HealthInstitution>() {

    val diseaseData = MutableLiveData<List<HealthyDiseaseBean>>()

    override fun request(isMore: Boolean) {
        onLaunch(0) {
            // Only the network call runs on IO. The response is handled back in the coroutine
            // context that onLaunch provides.
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.getHealthInstitions(mPage)
            }
            execute(response, {
                if (isMore) {
                    moreData.value = response.data
                } else {
                    refreshData.value = response.data
                }
                // a page shorter than 20 items means there is nothing more to load
                if (response.data.size < 20) {
                    noMoreData.value = ErrorBean(0, 0)
                }
                // Example: a page of 20 items raises mPage without flagging noMoreData, so the
                // next request fetches the following page.
                mPage++
                completeData.value = ErrorBean(0, 0)
            }, {
                onFailure(response.msg, response.code, 0)
            })
        }
    }

    fun healthyDisease() {
        onLaunch(TYPE_DISEASE) {
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.getHealthyDisease()
            }
            execute(response, {
                diseaseData.value = response.data
            }, {
                onFailure(response.msg, response.code, TYPE_DISEASE)
            })
        }
    }

    companion object {
        /**
         * Tag passed to onLaunch and onFailure so disease errors are told apart from list errors,
         * which use 0.
         */
        const val TYPE_DISEASE = 4
    }
}
