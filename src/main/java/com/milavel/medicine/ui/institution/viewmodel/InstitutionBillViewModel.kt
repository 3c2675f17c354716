/*
 * Loads a paged list of institution bills and a summary total into LiveData. Each request runs on
 * the IO dispatcher and sends a multipart form with the current page and start time. A first load
 * or refresh fills refreshData, total and searchCount, while a load-more call fills moreData.
 * Setting startTime starts a refresh by itself.
 */
package com.milavel.medicine.ui.institution.viewmodel

import androidx.lifecycle.MutableLiveData
import com.milavel.base.basic.BaseListViewModel
import com.milavel.base.bean.ApiResponse
import com.milavel.base.bean.ErrorBean
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.institution.bean.InstitutionBillBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

class InstitutionBillViewModel : BaseListViewModel<InstitutionBillBean.BillBean>() {

    val total = MutableLiveData<InstitutionBillBean.TotalBean>()

    // Changing the start time reloads the list
    var startTime: String = ""
        set(value) {
            // The field is assigned before onRefreshing, so any request it starts sends the new
            // start time in its form.
            field = value
            onRefreshing()
        }
    var endTime: String = ""


    override fun request(isMore: Boolean) {
        onLaunch(0) {
            val response: ApiResponse<InstitutionBillBean> = withContext(Dispatchers.IO) {
                val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
                // mPage is read here but only incremented after a successful response, so a failed
                // page is requested again with the same number.
                builder.addFormDataPart("page", mPage.toString())
                    .addFormDataPart("start_time", startTime)
                VRetrofit.service.institutionBill(builder.build())
            }

            execute(response, {
                if (isMore) {
                    moreData.value = response.data.goods_list
                } else {
                    // The total is updated only on a first load or refresh, so later load-more
                    // pages leave the summary unchanged.
                    total.value = response.data.total
                    // 首次请求/刷新
                    refreshData.value = response.data.goods_list
                    // 更新数量
                    searchCount.value = response.num
                    // 如果数据数量小于一页数量,说明没有数据了
                }
                // A full page is taken as 20 items. For example, 13 items mark the end of the
                // data, but exactly 20 leave paging open even if nothing follows.
                if (response.data.goods_list.size < 20) {
                    noMoreData.value = ErrorBean(0, 0)
                }
                mPage++
                completeData.value = ErrorBean(0, 0)
            }, {
                // On failure the server's msg and code are passed on, and mPage stays where it
                // was.
                onFailure(response.msg, response.code, 0)
            })
        }
    }
}
