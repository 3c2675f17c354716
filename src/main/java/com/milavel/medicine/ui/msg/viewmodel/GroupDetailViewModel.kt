/*
 * Loads a group's member list and details, and sends a request to leave the group, all through
 * VRetrofit.service. Each method follows the same path: onLaunch gets the request's type tag, the
 * service call runs on Dispatchers.IO, and execute gets the result with two blocks. The first
 * block posts result.data to the matching LiveData, and the second passes msg and code to
 * onFailure with the same tag.
 */
package com.milavel.medicine.ui.msg.viewmodel

import androidx.lifecycle.MutableLiveData
import com.milavel.base.basic.BaseViewModel
import com.milavel.base.bean.EmptyBean
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.msg.bean.GroupInfo
import com.milavel.medicine.ui.msg.bean.GroupMember
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GroupDetailViewModel : BaseViewModel() {

    /**
     * Each method passes its own tag to both onLaunch and onFailure, so a launch and its error
     * report stay paired.
     */
    companion object {
        const val TYPE_MEMBER = 1
        const val TYPE_GROUP_INFO = 2
        const val TYPE_QUIT = 4
    }

    /**
     * These fields are written only from the first block given to execute, so observers see only
     * data from results routed there.
     */
    val memberData = MutableLiveData<List<GroupMember>>()
    val infoData = MutableLiveData<GroupInfo>()
    val quitData = MutableLiveData<EmptyBean>()

    fun getMembers(id: String) {
        onLaunch(TYPE_MEMBER) {
            // The coroutine waits here, and the result reaches execute only after the service call
            // returns.
            val result = withContext(Dispatchers.IO) {
                VRetrofit.service.getGroupMembers("2", id)
            }
            execute(result, {
                memberData.value = result.data
            }, {
                onFailure(result.msg, result.code, TYPE_MEMBER)
            })
        }
    }

    fun getGroupInfo(id: String) {
        onLaunch(TYPE_GROUP_INFO) {
            val result = withContext(Dispatchers.IO) {
                VRetrofit.service.getGroupInfo("2", id)
            }
            execute(result, {
                infoData.value = result.data
            }, {
                onFailure(result.msg, result.code, TYPE_GROUP_INFO)
            })
        }
    }

    fun quit(id: String) {
        onLaunch(TYPE_QUIT) {
            val result = withContext(Dispatchers.IO) {
                VRetrofit.service.quitGroup("2", id)
            }
            execute(result, {
                quitData.value = result.data
            }, {
                onFailure(result.msg, result.code, TYPE_QUIT)
            })
        }
    }
}
