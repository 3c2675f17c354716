/*
 * Fetches a list of labels on the IO dispatcher, then on success publishes the whole list, a
 * completion signal and its first entry; on failure hands the response message and code to the
 * base failure handler.
 */
package com.milavel.medicine.ui.doctor.viewmodel

import androidx.lifecycle.MutableLiveData
import com.milavel.base.basic.BaseListViewModel
import com.milavel.base.bean.ErrorBean
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.qa.bean.QALabel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DoctorTypeViewModel : BaseListViewModel<QALabel>() {

    // First entry of the loaded list, published after a successful load
    val firstData = MutableLiveData<QALabel>()

    /**
     * Each call requests the same full list, whether or not isMore is set.
     */
    override fun request(isMore: Boolean) {
        onLaunch(0) {

            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.getKeshis("")
            }

            execute(response, {
                refreshData.value = response.data
                completeData.value = ErrorBean(0, 0)
                response.data?.let { list ->
                    if (list.isNotEmpty()) {
                        firstData.value = list[0]
                    }
                }

            }, {
                onFailure(response.msg, response.code, 0)
            })

        }
    }
}
