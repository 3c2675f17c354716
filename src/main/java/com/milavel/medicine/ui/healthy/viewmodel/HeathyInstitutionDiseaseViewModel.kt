/*
 * Fetches health institution pages, a disease list and a user authorization result from
 * VRetrofit.service on the IO dispatcher, then publishes each result to its own LiveData. Each
 * request runs through onLaunch with a numeric tag (0, 4 or TYPE_HEALTH_AUTH), and the same tag is
 * passed to that request's failure call. The paging state is kept in page, which changes only
 * inside the first block given to execute.
 */
package com.milavel.medicine.ui.healthy.viewmodel

import androidx.lifecycle.MutableLiveData
import com.milavel.base.basic.BaseViewModel
import com.milavel.base.bean.execute
import com.milavel.medicine.main.bean.HealthAuthResult
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.healthy.bean.HealthInstitution
import com.milavel.medicine.ui.healthy.bean.HealthyDiseaseBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class HeathyInstitutionDiseaseViewModel : BaseViewModel() {
    companion object{
        /**
         * Tag shared by getAuth's launch and its failure call, so both refer to the same request.
         */
        const val TYPE_HEALTH_AUTH = 3
    }

    /**
     * Last page that was delivered; it starts at 1, and a refresh sets it back to 1.
     */
    var page = 1
    val loadMoreData = MutableLiveData<List<HealthInstitution>>()
    val refreshData = MutableLiveData<List<HealthInstitution>>()
    val diseaseData = MutableLiveData<List<HealthyDiseaseBean>>()
    val healthAuth = MutableLiveData<HealthAuthResult>()

    fun getHealthInstitions(isMore :Boolean) {
        // Example: with page = 3, a load-more requests page 4, while a refresh requests page 1.
        val nextPage = if (isMore){
            // The next page is stored in page only once it has been delivered, so a failed
            // load-more requests the same page again.
            page + 1
        }else{
            1
        }
        onLaunch(0) {
            val response = withContext(Dispatchers.IO){
                VRetrofit.service.getHealthInstitions(nextPage)
            }
            response.execute({
                // Updated before the LiveData is set, so observers reading page see the page that
                // was just delivered.
                page = nextPage
                if (isMore){
                    loadMoreData.value = response.data
                }else{
                    refreshData.value = response.data
                }
            },{
                onFailure(response.msg,response.code,0);
            })
        }
    }

    fun healthyDisease() {
        onLaunch(4) {
            val response = withContext(Dispatchers.IO){
                VRetrofit.service.getHealthyDisease()
            }
            response.execute({
                diseaseData.value = response.data
            },{
                onFailure(response.msg,response.code,4);
            })
        }
    }

    fun getAuth(type: String) {
        onLaunch( TYPE_HEALTH_AUTH) {
            val response = withContext(Dispatchers.IO){
                VRetrofit.service.getUserAuth(type)
            }
            response.execute({
                healthAuth.value = response.data
            },{
                // Unlike the other two requests, this one reports failure through onFailureNoToast
                // instead of onFailure.
                onFailureNoToast(response.msg,response.code,TYPE_HEALTH_AUTH);
            })
        }
    }
}
