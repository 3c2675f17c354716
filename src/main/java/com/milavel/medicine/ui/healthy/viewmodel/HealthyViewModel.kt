/*
 * Loads pages of health entries for a chosen label, sending the page number and label id as a
 * multipart form. setId stores the label and starts a refresh, and request does nothing until a
 * label is set.
 */
package com.milavel.medicine.ui.healthy.viewmodel

import com.milavel.base.basic.BaseListViewModel
import com.milavel.base.bean.ErrorBean
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.healthy.bean.HealthyBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

class HealthyViewModel : BaseListViewModel<HealthyBean>() {
    /**
     * 问答类别
     */
    private var mId: String = "default"

    fun setId(id: String) {
        this.mId = id
        this.onRefreshing()
    }

    override fun request(isMore: Boolean) {
        // "default" marks that no label has been chosen yet, so no request is sent.
        if (mId == "default") return
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("page", mPage.toString())
            .addFormDataPart("labelsId", mId)
        onLaunch(0) {
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.getHealthMangers(builder.build())
            }
            execute(response, {
                // isMore decides whether the page is appended to the list or replaces it.
                if (isMore) moreData.value = response.data else refreshData.value = response.data
                // A page with fewer than 20 items is treated as the last one; for example, 12
                // items sets noMoreData. mPage advances after every successful load.
                if (response.data!!.size < 20)
                    noMoreData.value = ErrorBean(0, 0)
                mPage++
                completeData.value = ErrorBean(0, 0)
            }, {
                onFailure(response.msg, response.code, 0)
            })
        }


    }
}
