/*
 * Loads a paged list of CollectBean items, choosing collected items or browsing history by a type
 * string, and lets the user follow a doctor. setId must run before request; while mType stays
 * empty, request takes the history branch. List results go out through the base class's LiveData
 * fields. focus publishes the bean it was given only when the call succeeds.
 */
package com.milavel.medicine.ui.user.viewmodel

import androidx.lifecycle.MutableLiveData
import com.milavel.base.basic.BaseListViewModel
import com.milavel.base.bean.ErrorBean
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.user.bean.CollectBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CollectSubjectViewModel:BaseListViewModel<CollectBean>() {

    fun setId(type:String,id:String){
        mType = type
        mId = id
    }
    private var mType = ""
    private var mId = ""

    val focusData = MutableLiveData<CollectBean>()


    companion object {
        const val TYPE_FOCUS = 1
    }

    fun focus(bean:CollectBean){
        // Focus passes tag 2 to both onLaunch and onFailure, while list loading uses 0.
        onLaunch(2) {
            val result = withContext(Dispatchers.IO) {
                VRetrofit.service.focusDoctor(bean.swList.did)
            }

            execute(result, {
                focusData.value = bean
            }){
                onFailure(result.msg,result.code,2)
            }
        }
    }

    override fun request(isMore: Boolean)  {
        onLaunch(0) {
            val result = withContext(Dispatchers.IO){
                // type "1" lists collected items, anything else the browsing history
                if (mType == "1"){
                    VRetrofit.service.getMyCollect(mPage,mId)
                } else{
                    VRetrofit.service.getMyScan(mPage,mId)
                }

            }
            execute(result, {
                if (isMore) moreData.value = result.data
                else{
                    refreshData.value = result.data
                    searchCount.value = result.num
                }
                // A page shorter than 20 items marks the end: 13 items sets noMoreData, yet mPage
                // still advances.
                if (result.data.size < 20) noMoreData.value = ErrorBean(0, 0)
                mPage ++
                completeData.value = ErrorBean(0, 0)

            }){
                onFailure(result.msg,result.code,0)
            }
        }
    }

}
