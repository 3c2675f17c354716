/*
 * Loads department ads, a home banner image and a paged doctor list through VRetrofit on the IO
 * dispatcher, then publishes the data to LiveData. Each request runs inside onLaunch(0), and an
 * unsuccessful result passes its msg and code to onFailure. The doctor list shares the page
 * counter: getGpDoctorList sets or advances it before gpDoctorList reads it, and a failed load
 * steps it back. Page 1 results go to refreshData and later pages to loadMoreData.
 */
package com.milavel.medicine.ui.greenpass.viewmodel

import androidx.lifecycle.MutableLiveData
import com.milavel.base.basic.BaseViewModel
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.greenpass.bean.GPDepAdsBean
import com.milavel.medicine.ui.greenpass.bean.GPDoctorListBean
import com.milavel.medicine.ui.greenpass.bean.GPHomeBannerImgBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

class GPViewModel : BaseViewModel() {
    val depAdsListResp = MutableLiveData<List<GPDepAdsBean>>()
    fun departmentList(type: String) {
        onLaunch(0) {
            val result = withContext(Dispatchers.IO) {
                VRetrofit.service.departmentList(type)
            }
            result.execute({ depAdsListResp.value = result.data }, {
                onFailure(result.msg, result.code, 0)
            })
        }
    }

    val gpHomeBannerImg = MutableLiveData<GPHomeBannerImgBean>()
    fun gpHomeBannerImg() {
        onLaunch(0) {
            val result = withContext(Dispatchers.IO) {
                VRetrofit.service.gpHomeImg()
            }
            result.execute({ gpHomeBannerImg.value = result.data }, {
                onFailure(result.msg, result.code, 0)
            })
        }
    }

    fun getGpDoctorList(
        isMore: Boolean,
        depId: String?,
        dep2Id: String?,
        city: String?,
        order: String?,
        hid: String?,
        name: String?
    ) {
        // Starting from page 3, a load-more call asks for page 4, while a refresh always goes back
        // to page 1.
        if (isMore) {
            ++page
        } else {
            page = 1
        }
        gpDoctorList(depId, dep2Id, city, order, hid, name)
    }

    /**
     * The page number starts at 1 and is read by gpDoctorList when it builds the request.
     */
    var page = 1
    private fun gpDoctorList(
        depId: String?,
        dep2Id: String?,
        city: String?,
        order: String?,
        hid: String?,
        name: String?
    ) {
        onLaunch(0) {
            val result = try { withContext(Dispatchers.IO) {
                // Null filters are sent as empty parts, so all seven fields are always present in
                // the form.
                val builder = MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("depId", depId ?: "")
                    .addFormDataPart("dep2Id", dep2Id ?: "")
                    .addFormDataPart("city", city ?: "")
                    .addFormDataPart("order", order ?: "")
                    .addFormDataPart("hid", hid ?: "")
                    .addFormDataPart("name", name ?: "")
                    .addFormDataPart("page", page.toString())
                VRetrofit.service.gpDoctorList(builder.build())
            } } catch (e: Exception) {
                // This undoes a load-more increment, so a retry asks for the same page again and
                // page never drops below 1.
                if (page > 1) page--
                throw e
            }
            result.execute({
                // page 1 means a fresh load, anything later is appended
                if (page == 1) {
                    refreshData.value = result.data
                } else {
                    loadMoreData.value = result.data
                }
            }, {
                // This rolls back the page when the server rejects the request, in the same way as
                // for a thrown exception.
                if (page > 1) page--
                onFailure(result.msg, result.code, 0)
            })
        }
    }

    var refreshData = MutableLiveData<List<GPDoctorListBean>>()
    var loadMoreData = MutableLiveData<List<GPDoctorListBean>>()
}
