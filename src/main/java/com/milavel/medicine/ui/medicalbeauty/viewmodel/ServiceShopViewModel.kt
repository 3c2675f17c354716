/*
 * Loads a hospital's service items, one item's detail, its comments and its doctor items, and
 * publishes each result into LiveData for the UI to observe. Every request runs inside onLaunch,
 * makes the network call on Dispatchers.IO, then either writes the LiveData or passes msg and code
 * to onFailure. The two paged lists keep their own page counters. A refresh resets to page 1 and
 * fills the refresh LiveData, while a load-more asks for the next page and fills a separate
 * LiveData, so an observer can append instead of replace.
 */
package com.milavel.medicine.ui.medicalbeauty.viewmodel

import androidx.lifecycle.MutableLiveData
import com.milavel.base.basic.BaseViewModel
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.medicalbeauty.bean.MBComment
import com.milavel.medicine.ui.medicalbeauty.bean.ServiceDetail
import com.milavel.medicine.ui.medicalbeauty.bean.ServiceItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ServiceShopViewModel : BaseViewModel() {
    /**
     * Last service-list page that was delivered, starting at 1.
     */
    var page = 1
    val refreshData = MutableLiveData<List<ServiceItem>>()
    val loadMoreData = MutableLiveData<List<ServiceItem>>()
    fun getBeautyShopList(isMore: Boolean, hospId: String) {
        // The page counter takes the new number only once that page has been delivered, so a
        // failed load-more asks for the same page again.
        val nextPage = if (isMore) page + 1 else 1
        onLaunch(0) {
            // withContext suspends until the call returns, so the LiveData writes below run only
            // after the response has arrived.
            val data = withContext(Dispatchers.IO) {
                VRetrofit.service.beautyApiItemList(nextPage, hospId)
            }
            data.execute({
                page = nextPage
                if (isMore) {
                    loadMoreData.value = data.data
                } else {
                    refreshData.value = data.data
                }
            }) {
                onFailure(data.msg, data.code, 0)
            }
        }
    }

    val beautyShopDetail = MutableLiveData<ServiceDetail>()
    fun getBeautyShopDetail(itemId: String) {
        onLaunch(0) {
            val data = withContext(Dispatchers.IO) {
                VRetrofit.service.beautyApiItemDetail(itemId)
            }
            data.execute({
                beautyShopDetail.value = data.data
            }) {
                onFailure(data.msg, data.code, 0)
            }
        }
    }

    val serviceShopCommentList = MutableLiveData<MBComment>()
    fun getServiceShopCommentList(hospId: String) {
        onLaunch(0) {
            val data = withContext(Dispatchers.IO) {
                VRetrofit.service.beautyApiCommentList("1", "3", hospId)
            }
            data.execute({
                serviceShopCommentList.value = data.data
            }) {
                onFailure(data.msg, data.code, 0)
            }
        }
    }

    /**
     * Doctor-list page counter, kept apart from page so the two lists page independently.
     */
    var doctorPage = 1
    val refreshDoctorData = MutableLiveData<List<ServiceItem>>()
    val loadMoreDoctorData = MutableLiveData<List<ServiceItem>>()
    fun getBeautyDoctorShopList(isMore: Boolean, hospId: String) {
        // From doctorPage 2, a load-more requests page 3 and a refresh requests page 1. The
        // counter changes before the request is sent.
        if (isMore) doctorPage++ else doctorPage = 1
        onLaunch(0) {
            val data = withContext(Dispatchers.IO) {
                VRetrofit.service.beautyApiDoctorItemList(doctorPage, hospId)
            }
            data.execute({
                if (isMore) {
                    loadMoreDoctorData.value = data.data
                } else {
                    refreshDoctorData.value = data.data
                }
            }) {
                onFailure(data.msg, data.code, 0)
            }
        }
    }
}
