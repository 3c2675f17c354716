/*
 * Loads one type of message list and sends read, mark-read and delete calls for single messages.
 * Each call runs in onLaunch with its own tag and does the network request on the IO dispatcher.
 * It then hands the result to execute: success writes the data to that action's LiveData, and
 * failure goes to onFailure with the same tag.
 */
package com.milavel.medicine.ui.msg.viewmodel

import androidx.lifecycle.MutableLiveData
import com.milavel.base.basic.BaseListViewModel
import com.milavel.base.bean.EmptyBean
import com.milavel.base.bean.ErrorBean
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.msg.bean.SystemMsg
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 消息相关
 */
class SystemMsgViewModel: BaseListViewModel<SystemMsg>() {
    /**
     * request reads this each time it runs, so setType must come before request for the list to
     * match the chosen type.
     */
    var mType = ""
    /*设置消息为已读*/
    val setData=MutableLiveData<EmptyBean>()
    /*删除*/
    val deleteData=MutableLiveData<EmptyBean>()
    /**
     * markRead writes here on success, separately from setData, so observers can tell the two read
     * calls apart.
     */
    val markData=MutableLiveData<EmptyBean>()
    /*设置类型*/
    fun setType(type:String){
        mType=type
    }
    /*标记已读*/
    fun setRead(id:String){
        onLaunch(TYPE_SET_READ){
            // Only the network call moves to IO; execute and the LiveData writes run after
            // withContext returns.
            val result= withContext(Dispatchers.IO){
                VRetrofit.service.setMsgRead("2",id)
            }
            execute(result,{
                setData.value = result.data
            },{
                // The same tag given to onLaunch goes here, so this failure can be told apart from
                // those of delete and markRead.
                onFailure(result.msg,result.code, TYPE_SET_READ)
            })
        }

    }

    fun markRead(id:String){
        onLaunch(TYPE_MARKREAD){
            val result= withContext(Dispatchers.IO){
                VRetrofit.service.markRead("2",id)
            }

            execute(result,{
                markData.value = result.data
            },{
                onFailure(result.msg,result.code, TYPE_MARKREAD)
            })
        }

    }

    /*删除*/
    fun delete(id:String){
        onLaunch(TYPE_DELETE){
            val result= withContext(Dispatchers.IO){
                VRetrofit.service.deleteMsg("2",id)
            }

            execute(result,{
                deleteData.value = result.data
            },{
                onFailure(result.msg,result.code, TYPE_DELETE)
            })
        }
    }

    /*获取消息*/
    override fun request(isMore:Boolean) {
        // Tag 0 marks list loads and differs from each action tag in the companion.
        onLaunch(0){
            val result= withContext(Dispatchers.IO){
                VRetrofit.service.getMsgDetail("2",mType)
            }
            execute(result,{
                refreshData.value = result.data
                // The list and the count both come from this one response.
                searchCount.value = result.num
                // The request takes no page, so its one answer is the whole list and loading
                // more stops here.
                noMoreData.value = ErrorBean(0, 0)
                mPage++
                completeData.value=ErrorBean(0, 0)
            },{
                onFailure(result.msg,result.code,0)
            })
        }
    }


    /**
     * Tags passed to onLaunch and onFailure, one for each action.
     */
    companion object{
        /*标记已读*/
        const val TYPE_SET_READ = 1
        /*删除*/
        const val TYPE_DELETE = 2
        /*标记已读*/
        const val TYPE_MARKREAD = 3
    }


}
