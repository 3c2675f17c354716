/*
 * Loads evaluation groups and questions for an id and submits a multipart evaluation, publishing
 * each server result to LiveData for the screen to observe. Each request runs in onLaunch with a
 * type tag and makes its network call on Dispatchers.IO. The call then resumes in the launching
 * context, where execute runs either the success branch or onFailure with the same tag.
 */
package com.milavel.medicine.ui.healthy.viewmodel

import androidx.lifecycle.MutableLiveData
import com.milavel.base.basic.BaseViewModel
import com.milavel.base.bean.execute
import com.milavel.medicine.main.bean.HealthAuthResult
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.healthy.bean.EvalutionQuestion
import com.milavel.medicine.ui.healthy.bean.GroupEvalution
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

class EvalutionSubmitViewModel : BaseViewModel() {
    val groupData = MutableLiveData<List<GroupEvalution>>()
    val questionsData = MutableLiveData<List<EvalutionQuestion>>()

    val commitData = MutableLiveData<HealthAuthResult?>()

    val errorData = MutableLiveData<String?>()

    fun getGroups(id: String) {
        onLaunch(TYPE_GROUP) {
            val result = withContext(Dispatchers.IO) {
                VRetrofit.service.getEvalutionGroup(id)
            }
            result.execute({
                groupData.value = result.data
            }, {
                onFailure(result.msg, result.code, TYPE_GROUP)
            })
        }
    }

    fun getQuestions(id: String, gid: String) {
        onLaunch(TYPE_QUESTION) {
            val result = withContext(Dispatchers.IO) {
                VRetrofit.service.getEvalutionQustions(id, gid)
            }
            result.execute({
                questionsData.value = result.data
            }, {
                onFailure(result.msg, result.code, TYPE_QUESTION)
            })
        }
    }

    fun commit(file: MultipartBody) {
        onLaunch(0) {
            val result = withContext(Dispatchers.IO) {
                VRetrofit.service.commitEvaluation(file)
            }
            result.execute({
                commitData.value = result.data
            }, {
                // for this failure code the server puts a message into did
                if (10147 == result.code) {
                    // Even when did holds a message, onFailure still runs afterwards, so both
                    // errorData observers and the base failure handling see a 10147 failure; a
                    // null or empty did leaves errorData unchanged.
                    if (!result.data.did.isNullOrEmpty()) {
                        errorData.value = result.data.did
                    }
                }
                onFailure(result.msg, result.code, 0)
            })
        }
    }

    companion object {
        /**
         * Tags passed to onLaunch and onFailure so each callback can be matched to the request
         * that produced it.
         */
        const val TYPE_GROUP = 0x01
        const val TYPE_QUESTION = 0x02
        const val TYPE_SUBMIT = 0x03
    }
}
