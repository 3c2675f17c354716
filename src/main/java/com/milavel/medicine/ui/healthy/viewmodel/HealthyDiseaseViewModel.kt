/*
 * Loads the whole disease list in one request for the list base class. The result is written to
 * refreshData and then completeData is set, with tag 0 used for both onLaunch and onFailure.
 */
package com.milavel.medicine.ui.healthy.viewmodel

import com.milavel.base.basic.BaseListViewModel
import com.milavel.base.bean.ErrorBean
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.healthy.bean.HealthyDiseaseBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class HealthyDiseaseViewModel : BaseListViewModel<HealthyDiseaseBean>(){
    /**
     * The call is the same whether isMore is true or false, because no paging argument is passed.
     */
    override fun request(isMore: Boolean) {
        onLaunch(0){
            val response = withContext(Dispatchers.IO){
                VRetrofit.service.getHealthyDisease()
            }
            response.execute({
                refreshData.value = response.data
                // This is set after refreshData, so the list value is already in place when
                // completeData changes.
                completeData.value = ErrorBean(0,0)
            }){
                onFailure(response.msg,response.code,0)
            }
        }
    }
}
