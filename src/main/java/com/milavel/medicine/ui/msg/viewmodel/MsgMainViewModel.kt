/*
 * Fetches system messages and group members and checks or deletes a chat through
 * VRetrofit.service, publishing each result to its own LiveData. Each public method opens a
 * coroutine with onLaunch under a type tag, makes its request on Dispatchers.IO, then hands the
 * response to execute. On success the response's data goes to that method's LiveData; otherwise
 * onFailure gets the message, code and the same tag.
 */
package com.milavel.medicine.ui.msg.viewmodel

import androidx.lifecycle.MutableLiveData
import com.milavel.base.basic.BaseViewModel
import com.milavel.base.bean.EmptyBean
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.msg.bean.GroupMember
import com.milavel.medicine.ui.msg.bean.SystemMsg
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MsgMainViewModel : BaseViewModel() {

    /**
     * Tags passed to both onLaunch and onFailure so a failure can be traced to its request;
     * getData_2 uses the literal 0 instead.
     */
    companion object {
        const val TYPE_CHECK = 1
        const val TYPE_DELETE = 2

        const val TYPE_MEMBER = 4
    }

    val data = MutableLiveData<List<SystemMsg>>()
    val checkData = MutableLiveData<EmptyBean>()
    val deleteData = MutableLiveData<EmptyBean>()

    val memberData = MutableLiveData<List<GroupMember>>()

    fun getMembers(id: String) {
        onLaunch(TYPE_MEMBER) {
            // withContext returns to onLaunch's context, and assigning LiveData.value is only
            // allowed on the main thread.
            val bean = withContext(Dispatchers.IO) {
                VRetrofit.service.getGroupMembers("2", id)
            }
            bean.execute({
                memberData.value = bean.data
            }, {
                onFailure(bean.msg, bean.code, TYPE_MEMBER)
            })
        }
    }

    fun getData_2() {
        // Tag 0 is used here for both onLaunch and onFailure.
        onLaunch(0) {
            val bean = withContext(Dispatchers.IO) {
                VRetrofit.service.getSystemMsgs("2")
            }
            bean.execute({
                data.value = bean.data
            }, {
                onFailure(bean.msg, bean.code, 0)
            })
        }
    }

    fun check(uid: String) {
        onLaunch(TYPE_CHECK) {
            val bean = withContext(Dispatchers.IO) {
                VRetrofit.service.checkChat(uid)
            }
            bean.execute({
                checkData.value = bean.data
            }, {
                onFailure(bean.msg, bean.code, TYPE_CHECK)
            })
        }
    }

    fun delete(uid: String) {
        onLaunch(TYPE_DELETE) {
            val bean = withContext(Dispatchers.IO) {
                VRetrofit.service.deleteChat(uid)
            }
            bean.execute({
                deleteData.value = bean.data
            }, {
                onFailure(bean.msg, bean.code, TYPE_DELETE)
            })
        }
    }
}
