/*
 * Fetches the health label categories on the IO dispatcher and publishes them through the
 * inherited list LiveData. On success it also signals completion and exposes the first label; on
 * failure it passes the message and code to onFailure.
 */
package com.milavel.medicine.ui.healthy.viewmodel

import androidx.lifecycle.MutableLiveData
import com.milavel.base.basic.BaseListViewModel
import com.milavel.base.bean.ErrorBean
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.qa.bean.QALabel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class HealthyTypeViewModel : BaseListViewModel<QALabel>() {
    /**
     * Holds the first label of the latest successful load; left unchanged when the data is null or
     * empty.
     */
    val firstData = MutableLiveData<QALabel>()
    override fun request(isMore: Boolean) {
        onLaunch(0) {
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.getHealthTypes()
            }
            execute(response, {
                refreshData.value = response.data
                completeData.value = ErrorBean(0, 0)
                response.data?.let { if (it.isNotEmpty()) firstData.value = it[0] }
            }, {
                onFailure(response.msg, response.code, 0)
            })
        }
    }
}
