/*
 * Loads a paged list of recipes for the current user and a room, and posts a multipart upload to
 * get an order confirmation. request reads mRoomId, so setRoomId stores it before calling
 * onRefreshing. Results go out through LiveData: refreshData or moreData for pages, buyData for
 * the confirmation.
 */
package com.milavel.medicine.ui.user.viewmodel

import androidx.lifecycle.MutableLiveData
import com.milavel.base.basic.BaseListViewModel
import com.milavel.base.bean.ErrorBean
import com.milavel.base.bean.execute
import com.milavel.base.config.AccountHelper
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.shop.bean.OrderConfirm
import com.milavel.medicine.ui.user.bean.RecipeBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

class RecipeListViewModel : BaseListViewModel<RecipeBean>() {
    var mRoomId = ""

    fun setRoomId(roomId: String) {
        mRoomId = roomId
        onRefreshing()
    }

    /**
     * 直接购买
     */
    companion object {
        /**
         * Tag passed to onLaunch and onFailure so direct-buy failures can be told apart from list
         * loads, which use 0.
         */
        val TYPE_DIRECT_BUY = 4
    }

    val buyData = MutableLiveData<OrderConfirm>()
    fun directBuy(file: MultipartBody, id: String) {
        onLaunch(TYPE_DIRECT_BUY) {
            val response = withContext(Dispatchers.IO) { VRetrofit.service.confirmOrder(file) }
            execute(response, {
                // The returned id is replaced with the caller's id before publishing.
                response.data.id = id
                buyData.value = response.data
            }, { onFailure(response.msg, response.code, TYPE_DIRECT_BUY) })
        }
    }

    override fun request(isMore: Boolean) {
        onLaunch(0) {
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.getRecipes(mPage, "0", AccountHelper.getUserId(), mRoomId)
            }
            execute(response, {
                if (isMore) moreData.value = response.data
                else {
                    refreshData.value = response.data
                    searchCount.value = response.num
                }
                // A page under 20 items, say 12, marks the last page; a null list throws here.
                if (response.data!!.size < 20) {
                    noMoreData.value = ErrorBean(0, 0)
                }
                // The page advances only on success, so a failed load retries the same page.
                mPage++
                completeData.value = ErrorBean(0, 0)
            }, { onFailure(response.msg, response.code, 0) })
        }


    }

}
