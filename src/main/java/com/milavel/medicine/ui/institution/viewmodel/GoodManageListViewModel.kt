/*
 * View model for an institution's goods list. request sends a multipart form built from the page
 * counter and the hospital id, status and type saved by setStatus, then routes each page into the
 * refresh or load-more LiveData. setStatus should run before the first request, otherwise those
 * three fields go out as empty strings. The other four calls change release status, price,
 * discount and stock, or delete goods. Each runs under its own TYPE_ code, so a failure passed to
 * onFailure can be traced to its action, and each publishes its result to its own LiveData.
 */
package com.milavel.medicine.ui.institution.viewmodel

import androidx.lifecycle.MutableLiveData
import com.milavel.base.basic.BaseListViewModel
import com.milavel.base.bean.EmptyBean
import com.milavel.base.bean.ErrorBean
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.institution.bean.GoodBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

class GoodManageListViewModel : BaseListViewModel<GoodBean>() {
    /**
     * These codes are passed to onLaunch and onFailure for the edit actions, while list loading
     * uses 0.
     */
    companion object {
        val TYPE_STATE = 1
        val TYPE_PRICE = 2
        val TYPE_COUNT = 3
        val TYPE_DELETE = 4
    }

    /**
     * Set to true the first time any page returns at least one item, and never set back to false
     * in this class.
     */
    val allData = MutableLiveData<Boolean>()
    val stateData = MutableLiveData<EmptyBean>()
    val priceData = MutableLiveData<String>()
    val countData = MutableLiveData<EmptyBean>()
    val deleteData = MutableLiveData<EmptyBean>()

    private var mHospitalId = ""
    private var mStatus = ""
    private var mType = ""

    fun setStatus(hospital_id: String, status: String, type: String) {
        mHospitalId = hospital_id
        mStatus = status
        mType = type
    }

    /**
     * isMore picks the target: moreData appends a page, while refreshData replaces the list and
     * also updates searchCount from response.num.
     */
    override fun request(isMore: Boolean) {
        onLaunch(0) {
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.institutionGoodList(
                    MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("page", mPage.toString())
                        .addFormDataPart("release_status", mStatus)
                        .addFormDataPart("hospital_id", mHospitalId)
                        .addFormDataPart("type", mType).build()
                )
            }
            response.execute({
                if (isMore) {
                    moreData.value = response.data
                } else {
                    refreshData.value = response.data
                    searchCount.value = response.num
                }
                if (response.data.isNotEmpty()) allData.postValue(true)
                // a page shorter than 20 items means there is nothing more to load
                if (response.data.size < 20) noMoreData.value = ErrorBean(0, 0)
                // The page advances only on success, so after a failure the next call asks for the
                // same page again.
                mPage++
                completeData.value = ErrorBean(0, 0)
            }, { onFailure(response.msg, response.code, 0) })
        }
    }

    /**
     * All ids go in one goods_ids form field, so the caller must join several ids into a single
     * string.
     */
    fun institutionGoodState(goods_ids: String, release_status: String) {
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("goods_ids", goods_ids)
            .addFormDataPart("release_status", release_status)
        onLaunch(TYPE_STATE) {
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.institutionGoodState(builder.build())
            }
            response.execute({ stateData.value = response.data },
                { onFailure(response.msg, response.code, TYPE_STATE) })
        }
    }

    /**
     * Unlike the other edits, a successful reprice publishes a String from response.data.
     */
    fun institutionGoodPrice(goods_id: String, new_price: String) {
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("goods_id", goods_id)
            .addFormDataPart("new_price", new_price)
        onLaunch(TYPE_PRICE) {
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.institutionGoodPrice(builder.build())
            }
            response.execute({ priceData.value = response.data },
                { onFailure(response.msg, response.code, TYPE_PRICE) })
        }
    }

    /**
     * Discount and stock are sent together for every listed id, and the result is reported under
     * TYPE_COUNT.
     */
    fun institutionGoodBatchEdit(goods_ids: String, discount: String, stock: String) {
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("goods_ids", goods_ids)
            .addFormDataPart("discount", discount)
            .addFormDataPart("stock", stock)
        onLaunch(TYPE_COUNT) {
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.institutionGoodBatchEdit(builder.build())
            }
            response.execute({ countData.value = response.data },
                { onFailure(response.msg, response.code, TYPE_COUNT) })
        }
    }

    /**
     * Success posts the response body to deleteData; the list is not reloaded here.
     */
    fun institutionGoodDelete(goods_ids: String) {
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("goods_ids", goods_ids)
        onLaunch(TYPE_DELETE) {
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.institutionGoodDelete(builder.build())
            }
            response.execute({ deleteData.value = response.data },
                { onFailure(response.msg, response.code, TYPE_DELETE) })
        }
    }
}
