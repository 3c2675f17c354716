/*
 * Loads a hospital's doctors page by page and fetches related hospital data, publishing each
 * result through LiveData. setId must be called before request, or request returns without loading
 * anything; setType sets the filter sent by getHospSimpleList. Each network call runs on the IO
 * dispatcher inside onLaunch. execute then sends a success to a LiveData and a failure to
 * onFailure, using the same number that was passed to onLaunch: 2 for focus and 0 for the others.
 */
package com.milavel.medicine.ui.doctor.viewmodel

import androidx.lifecycle.MutableLiveData
import com.milavel.base.basic.BaseListViewModel
import com.milavel.base.bean.ErrorBean
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.doctor.bean.DoctorBean
import com.milavel.medicine.ui.doctor.bean.HospitalDetail
import com.milavel.medicine.ui.greenpass.bean.GPHospitalListBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

class DoctorForHospitalViewModel : BaseListViewModel<DoctorBean>() {

    companion object {
        const val TYPE_FOCUS = 1
    }

    /**
     * request compares against this exact string, so it means no hospital has been chosen.
     */
    private var mId = "default"

    private var mType = ""

    val focusData = MutableLiveData<DoctorBean>()

    fun setId(id: String) {
        mId = id
    }

    fun setType(type: String) {
        mType = type
    }

    fun focus(bean: DoctorBean, pos: Int) {
        onLaunch(2) {
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.focusDoctor(bean.id)
            }

            execute(response, {
                // Stores the list position on the bean before publishing it, so focusData carries
                // the row index along with the doctor.
                bean.position_num = pos
                focusData.value = bean
            }, {
                onFailure(response.msg, response.code, 2)

            })
        }
    }

    val hospSimpleResp = MutableLiveData<List<GPHospitalListBean>>()

    fun getHospSimpleList() {
        onLaunch(0) {
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.doctorAbbreviationList(mType)
            }

            execute(response, {
                hospSimpleResp.value = response.data
            }, {
                onFailure(response.msg, response.code, 0)

            })
        }
    }

    val hospitalDetailResp = MutableLiveData<HospitalDetail>()

    fun getDoctorHospitalDetail(id: String) {
        onLaunch(0) {
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.getDoctorHospitalDetail(id)
            }

            execute(response, {
                hospitalDetailResp.value = response.data
            }, {
                onFailure(response.msg, response.code, 0)

            })
        }
    }

    override fun request(isMore: Boolean) {

        // No hospital id has been set yet
        if ("default" == mId) {
            return
        }

        // The form captures mPage when request is called, before the coroutine starts.
        val mRequest = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("page", mPage.toString())
            .addFormDataPart("hid", mId)

        onLaunch(0) {
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.getDoctors(mRequest.build())
            }

            execute(response, {
                if (isMore) {
                    moreData.value = response.data
                } else {
                    refreshData.value = response.data
                }

                // A page shorter than 20 marks the end. For example, 13 items sets noMoreData. A
                // page of exactly 20 does not, so the next request may come back empty.
                if (response.data.size < 20) {
                    noMoreData.value = ErrorBean(0, 0)
                }

                // The page advances only on success, so a failed request retries the same page.
                mPage += 1

                completeData.value = ErrorBean(0, 0)

            }, {
                onFailure(response.msg, response.code, 0)

            })
        }
    }
}
