/*
 * Loads the data shown on the home screen: question labels, banners, an ad, health-data
 * authorization and an institution's detail. Each loader follows one pattern: onLaunch tagged with
 * a type constant, a service call inside withContext(Dispatchers.IO), then execute with a success
 * and a failure branch. On success the response data goes into the matching MutableLiveData for
 * observers. On failure the message, code and that same type constant go to onFailure. The loaders
 * share no state, so they may be called in any order.
 */
package com.milavel.medicine.main.viewmodel

import androidx.lifecycle.MutableLiveData
import com.milavel.base.basic.BaseViewModel
import com.milavel.base.bean.execute
import com.milavel.base.view.banner.Banner
import com.milavel.medicine.main.bean.AdBean
import com.milavel.medicine.main.bean.HealthAuthResult
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.doctor.bean.HospitalDetail
import com.milavel.medicine.ui.qa.bean.QALabel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class HomeViewModel : BaseViewModel() {
    /**
     * 问诊标签
     */
    val labelData = MutableLiveData<List<QALabel>>()

    /**
     * 广告图
     */
    val bannerData = MutableLiveData<List<Banner>>()

    /**
     * 健康数据授权
     */
    val healthAuth = MutableLiveData<HealthAuthResult>()
    val adData = MutableLiveData<AdBean>()
    val organDetailData = MutableLiveData<HospitalDetail>()
    /**
     * Result lands in labelData; errors are reported under TYPE_LABEL.
     */
    fun getLabels() {
        onLaunch(TYPE_LABEL) {
            val result = withContext(Dispatchers.IO) {
                VRetrofit.service.getHomeLabels()
            }
            result.execute({
                labelData.value = result.data
            }, {
                onFailure(result.msg, result.code, TYPE_LABEL)
            })
        }
    }

    fun getAd() {
        onLaunch(TYPE_AD) {
            val result = withContext(Dispatchers.IO) {
                VRetrofit.service.getHomeAd()
            }
            result.execute({
                adData.value = result.data
            }, {
                onFailure(result.msg, result.code, TYPE_AD)
            })
        }
    }

    fun getBanners() {
        onLaunch(TYPE_BANNER) {
            val result = withContext(Dispatchers.IO) {
                VRetrofit.service.getHomeBanners()
            }
            result.execute({
                // Every banner gets radius set to true before the list is published, so observers
                // receive the flagged list.
                result.data.forEach {
                    it.radius = true
                }
                bannerData.value = result.data
            }, {
                onFailure(result.msg, result.code, TYPE_BANNER)
            })
        }
    }

    /**
     * The type argument is passed unchanged to getUserAuth; the result goes to healthAuth.
     */
    fun getAuth(type: String) {
        onLaunch(TYPE_HEALTH_AUTH) {
            val result = withContext(Dispatchers.IO) {
                VRetrofit.service.getUserAuth(type)
            }
            result.execute({
                healthAuth.value = result.data
            }, {
                onFailure(result.msg, result.code, TYPE_HEALTH_AUTH)
            })
        }
    }

    /**
     * The hid argument is forwarded to the hospital-detail call, and both launch and failure use
     * TYPE_CODE.
     */
    fun organDetail(hid: String) {
        onLaunch(TYPE_CODE) {
            val result = withContext(Dispatchers.IO) {
                VRetrofit.service.getDoctorHospitalDetail(hid)
            }
            result.execute({
                organDetailData.value = result.data
            }, {
                onFailure(result.msg, result.code, TYPE_CODE)
            })
        }
    }


    /**
     * These tags label each request for onLaunch and onFailure; distinct values let a failure be
     * traced to its loader.
     */
    companion object {
        const val TYPE_LABEL = 1
        const val TYPE_BANNER = 2
        const val TYPE_HEALTH_AUTH = 3
        const val TYPE_CODE = 4
        const val TYPE_AD = 5
    }

}
