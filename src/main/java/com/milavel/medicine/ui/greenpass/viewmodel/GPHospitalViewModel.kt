/*
 * Loads a hospital's detail, the hospital label list and a paged hospital list from
 * VRetrofit.service on the IO dispatcher, then posts each result to its own LiveData. Each request
 * runs inside onLaunch, and execute sends the result either to a success lambda that sets the
 * LiveData or to a failure lambda that calls onFailure. For the list, getHospitalList sets page
 * before gpHospitalList sends it in the form body. Page 1 results go to refreshData and later
 * pages go to loadMoreData.
 */
package com.milavel.medicine.ui.greenpass.viewmodel

import androidx.lifecycle.MutableLiveData
import com.milavel.base.basic.BaseViewModel
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.doctor.bean.HospitalDetail
import com.milavel.medicine.ui.greenpass.bean.GPHospitalListBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

class GPHospitalViewModel : BaseViewModel() {

    var hospDetail: MutableLiveData<HospitalDetail> = MutableLiveData()
    var hospLabels: MutableLiveData<List<String>> = MutableLiveData()
    var refreshData: MutableLiveData<List<GPHospitalListBean>> = MutableLiveData()
    var loadMoreData: MutableLiveData<List<GPHospitalListBean>> = MutableLiveData()
    /**
     * This is the page sent with the last list request. A refresh resets it to 1, a load-more
     * increments it, and a failed request rolls it back.
     */
    var page = 1

    fun getHospitalDetail(hospitalId: String) {
        onLaunch(0) {
            val result =
                withContext(Dispatchers.IO) { VRetrofit.service.getDoctorHospitalDetail(hospitalId) }
            execute(result, {
                hospDetail.value = result.data
            }, {
                onFailure(result.msg, result.code, 0)
            })
        }
    }

    fun getHospitalLabels() {
        onLaunch(0) {
            val result = withContext(Dispatchers.IO) { VRetrofit.service.doctorHosLabels() }
            execute(result, {
                hospLabels.value = result.data
            }, {
                onFailure(result.msg, result.code, 0)
            })
        }
    }

    /**
     * @param isMore     是否加载更多
     * @param name       搜索关键词
     * @param hospital_city 搜索地区关键词
     */
    fun getHospitalList(
        isMore: Boolean,
        name: String?,
        hospital_city: String?,
        labels: String?
    ) {
        // For example, with page at 3, a load-more requests page 4, while a refresh always goes
        // back to page 1.
        if (isMore) {
            page += 1
        } else {
            page = 1
        }

        gpHospitalList(name, hospital_city, labels)
    }

    private fun gpHospitalList(name: String?, hospital_city: String?, labels: String?) {
        onLaunch(0) {
            val result = try { withContext(Dispatchers.IO) {
                val body = MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("name", name ?: "")
                    .addFormDataPart("hospital_city", hospital_city ?: "")
                    .addFormDataPart("labels", labels ?: "")
                    .addFormDataPart("page", page.toString())
                    .build()
                VRetrofit.service.gpDoctorHosList(body)
            } } catch (e: Exception) {
                // Undoing the increment lets the next load-more retry the same page; page 1 is
                // never decremented. The exception is rethrown to whatever onLaunch does with it.
                if (page > 1) page -= 1
                throw e
            }

            execute(result, {
                // page decides the target, so a first page replaces the list while later pages are
                // appended.
                if (page == 1) {
                    refreshData.value = result.data
                } else {
                    loadMoreData.value = result.data
                }
            }, {
                // This is the same rollback as in the catch block, applied when execute takes the
                // failure path.
                if (page > 1) page -= 1
                onFailure(result.msg, result.code, 0)
            })
        }
    }
}
