/*
 * Loads a recipe's detail and goods lists from the network service and submits a direct-buy order,
 * publishing each successful result to LiveData. Each method starts a coroutine through onLaunch
 * with a request-type tag and runs the call on the IO dispatcher. It then passes the response to
 * execute, which either sets the LiveData or calls onFailure with the same tag.
 */
package com.milavel.medicine.ui.user.viewmodel

import androidx.lifecycle.MutableLiveData
import com.milavel.base.basic.BaseViewModel
import com.milavel.base.bean.ApiResponse
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.shop.bean.OrderConfirm
import com.milavel.medicine.ui.user.bean.RecipeDetail
import com.milavel.medicine.ui.user.bean.RecipeGoodsBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

class RecipeDetailViewModel : BaseViewModel() {
    /**
     * The tags let onLaunch and onFailure report which request ran; TYPE_LIST and TYPE_RECIPE_LIST
     * feed the same LiveData but keep separate tags.
     */
    companion object {
        val TYPE_DETAIL = 1
        val TYPE_LIST = 2
        val TYPE_TAKE = 3
        val TYPE_DIRECT_BUY = 4
        val TYPE_RECIPE_LIST = 5
    }

    val detailData = MutableLiveData<RecipeDetail>()
    /**
     * getList and lookArRecipe both write here, so the last call to finish sets the value.
     */
    val listData = MutableLiveData<List<RecipeGoodsBean>>()
    val buyData = MutableLiveData<OrderConfirm>()

    fun getDetail(recipe_id: String) {
        onLaunch(TYPE_DETAIL) {
            // withContext returns the result to the launching coroutine before execute updates
            // LiveData.
            val response: ApiResponse<RecipeDetail> = withContext(Dispatchers.IO) {
                VRetrofit.service.getRecipDetail(recipe_id)
            }
            execute(response, {
                detailData.value = response.data
            }, {
                onFailure(response.msg, response.code, TYPE_DETAIL)
            })
        }
    }

    fun getList(recipe_id: String) {
        onLaunch(TYPE_LIST) {
            val response: ApiResponse<List<RecipeGoodsBean>> = withContext(Dispatchers.IO) {
                VRetrofit.service.getRecipGoods(recipe_id)
            }
            execute(response, {
                listData.value = response.data
            }, {
                onFailure(response.msg, response.code, TYPE_LIST)
            })
        }
    }

    fun lookArRecipe(recipe_id: String) {
        onLaunch(TYPE_RECIPE_LIST) {
            val response: ApiResponse<List<RecipeGoodsBean>> = withContext(Dispatchers.IO) {
                VRetrofit.service.lookAtRecipe(recipe_id)
            }
            execute(response, {
                listData.value = response.data
            }, {
                onFailure(response.msg, response.code, TYPE_RECIPE_LIST)
            })
        }
    }

    fun directBuy(file: MultipartBody) {
        onLaunch(TYPE_DIRECT_BUY) {
            val response: ApiResponse<OrderConfirm> = withContext(Dispatchers.IO) {
                VRetrofit.service.confirmOrder(file)
            }
            execute(response, {
                buyData.value = response.data
            }, {
                onFailure(response.msg, response.code, TYPE_DIRECT_BUY)
            })
        }
    }
}
