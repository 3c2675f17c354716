/*
 * Fetches the shop comment entries for a given sn and submits a multipart comment. Each call runs
 * inside onLaunch, makes its request on the IO dispatcher, then uses execute to either post the
 * response data to its LiveData or pass the message, code and type to onFailure.
 */
package com.milavel.medicine.ui.user.viewmodel

import androidx.lifecycle.MutableLiveData
import com.milavel.base.basic.BaseViewModel
import com.milavel.base.bean.EmptyBean
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.user.bean.ShopCommentInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

class CommentShopViewModel : BaseViewModel() {
    val infos = MutableLiveData<List<ShopCommentInfo>>()
    val commitData = MutableLiveData<EmptyBean>()

    fun getInfos(sn: String) {
        onLaunch(TYPE_INFOS) {
            val result = withContext(Dispatchers.IO) {
                VRetrofit.service.getShopCommentInfos(sn)
            }
            execute(result, {
                infos.value = result.data
            }, {
                onFailure(result.msg, result.code, TYPE_INFOS)
            })
        }
    }

    /**
     * The body is sent as given, and commitData changes only on execute's success branch.
     */
    fun commit(file: MultipartBody) {
        onLaunch(TYPE_COMMIT) {
            val result = withContext(Dispatchers.IO) {
                VRetrofit.service.commitShopComment(file)
            }
            execute(result, {
                commitData.value = result.data
            }, {
                onFailure(result.msg, result.code, TYPE_COMMIT)
            })
        }
    }

    /**
     * These codes tell the two requests apart in onLaunch and onFailure.
     */
    companion object {
        val TYPE_COMMIT = 2
        val TYPE_INFOS = 1
    }
}
