/*
 * Loads and updates the current user's profile data from the network service and publishes each
 * result through its own LiveData. Each request method runs inside onLaunch with a type code and
 * makes the service call on Dispatchers.IO. It then passes execute two blocks: one stores the
 * response data, and the other sends msg and code to onFailure with the same type code. update and
 * myUserInfo use 0 instead of a named constant. Push nickname changes go through the separate
 * repository.
 */
package com.milavel.medicine.ui.user.viewmodel

import androidx.lifecycle.MutableLiveData
import com.hyphenate.easeim.common.livedatas.SingleSourceLiveData
import com.hyphenate.easeim.common.net.Resource
import com.hyphenate.easeim.common.repositories.EMPushManagerRepository
import com.milavel.base.basic.BaseViewModel
import com.milavel.base.bean.ApiResponse
import com.milavel.base.bean.execute
import com.milavel.base.config.AccountHelper
import com.milavel.base.config.User
import com.milavel.medicine.main.bean.ActionSharePic
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.qa.bean.QALabel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

class MeViewModel : BaseViewModel() {

    /**
     * These codes tag onLaunch and onFailure calls so observers can tell which request a result
     * belongs to; the two user requests use 0.
     */
    companion object {
        const val TYPE_LABEL = 1
        const val TYPE_ACTION_PHOTO = 2
        const val TYPE_SIGN = 3
    }

    /**
     * userData holds the result of update, and myUserData holds the result of myUserInfo, so each
     * can be observed on its own.
     */
    val userData = MutableLiveData<User>()
    val myUserData = MutableLiveData<User>()

    val labelData = MutableLiveData<List<QALabel>>()
    val picData = MutableLiveData<ActionSharePic?>()
    val signData = MutableLiveData<String?>()

    fun getLabels() {
        onLaunch(TYPE_LABEL) {
            // withContext suspends until the IO call returns, so the assignment below runs back in
            // the launching coroutine's context.
            val result: ApiResponse<List<QALabel>> = withContext(Dispatchers.IO) {
                // The "2" argument is passed to getLabels unchanged.
                VRetrofit.service.getLabels("2")
            }
            result.execute({
                labelData.value = result.data
            }, {
                onFailure(result.msg, result.code, TYPE_LABEL)
            })
        }
    }

    fun getSharePhoto() {
        onLaunch(TYPE_ACTION_PHOTO) {
            val result: ApiResponse<ActionSharePic> = withContext(Dispatchers.IO) {
                VRetrofit.service.getMeActionPic()
            }
            result.execute({
                picData.value = result.data
            }, {
                onFailure(result.msg, result.code, TYPE_ACTION_PHOTO)
            })
        }
    }

    fun update(file: MultipartBody) {
        onLaunch(0) {
            val result: ApiResponse<User> = withContext(Dispatchers.IO) {
                VRetrofit.service.updatePersonInfo(file)
            }
            result.execute({
                userData.value = result.data
            }, {
                onFailure(result.msg, result.code, 0)
            })
        }
    }

    fun institutionSign() {
        onLaunch(TYPE_SIGN) {
            val result: ApiResponse<String> = withContext(Dispatchers.IO) {
                VRetrofit.service.institutionSign()
            }
            result.execute({
                signData.value = result.data
            }, {
                onFailure(result.msg, result.code, TYPE_SIGN)
            })
        }
    }

    fun myUserInfo() {
        onLaunch(0) {
            val result: ApiResponse<User> = withContext(Dispatchers.IO) {
                // The user id is read from AccountHelper when the request runs, not when the
                // ViewModel is created.
                VRetrofit.service.myUserInfo(AccountHelper.getUserId())
            }
            result.execute({
                myUserData.value = result.data
            }, {
                onFailure(result.msg, result.code, 0)
            })
        }
    }

    val repository = EMPushManagerRepository()
    val updatePushNicknameObservable = SingleSourceLiveData<Resource<Boolean?>?>()

    fun updatePushNickname(nickname: String?) {
        // Each call gives setSource the repository's new result on the same observable, so
        // observers keep one LiveData across repeated updates.
        updatePushNicknameObservable.setSource(repository.updatePushNickname(nickname))
    }

}
