/*
 * Fetches the shop's label list on the IO dispatcher and publishes it through labelData, so
 * observers should subscribe before calling getLabels. The result's execute call takes a success
 * block that posts result.data and a failure block that forwards the message and code to onFailure
 * with tag 0.
 */
package com.milavel.medicine.ui.shop.viewmodel

import androidx.lifecycle.MutableLiveData
import com.milavel.base.basic.BaseViewModel
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.qa.bean.QALabel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ShopMainViewModel : BaseViewModel() {
    val labelData = MutableLiveData<List<QALabel>>()

    fun getLabels() {
        onLaunch(0) {
            val result = withContext(Dispatchers.IO) {
                VRetrofit.service.getShopLabels()
            }
            result.execute({
                labelData.value = result.data

            }
                    , {
                onFailure(result.msg, result.code, 0)
            })
        }
    }
}
