/*
 * Loads one page of followed doctors and, when a group id has been set, removes those already in
 * that group before publishing the page. Call setGId before request for the filter to apply. The
 * member lookup runs only after the follow page returns.
 */
package com.milavel.medicine.ui.msg.viewmodel

import androidx.lifecycle.MutableLiveData

import com.milavel.base.basic.BaseListViewModel
import com.milavel.base.bean.ErrorBean
import com.milavel.base.bean.EmptyBean
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.msg.bean.FocusBean

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import timber.log.Timber

class SelectMemberViewModel : BaseListViewModel<FocusBean>() {

    val focus = MutableLiveData<MutableList<EmptyBean>>()

    private var mId = ""

    fun setGId(id: String) {
        mId = id
    }

    override fun request(isMore: Boolean) {
        onLaunch(0) {
            val result = withContext(Dispatchers.IO) {
                return@withContext VRetrofit.service.getMyFocus(mPage, "2")
            }
            val focusList = mutableListOf<FocusBean>().apply { this.addAll(result.data) }

            val allMembers = mutableListOf<FocusBean>()
            // An empty id skips the member lookup, so the whole page is shown.
            if (mId.isEmpty()) {
                allMembers.addAll(focusList)
            } else {
                val chatMembers = withContext(Dispatchers.IO) {
                    VRetrofit.service.getGroupMembers("2", mId)
                }
                // Keep only the followed doctors who are not already in the group
                try {
                    // Each followed doctor is checked against every member by comparing doctorId
                    // with tid.
                    focusList.forEach { focus ->
                        var isContain = false
                        chatMembers.data.forEach { member ->
                            if (focus.doctorId == member.tid) {
                                isContain = true
                            }
                        }

                        if (!isContain) {
                            allMembers.add(focus)
                        }
                    }
                } catch (e: Exception) {
                    Timber.e(e.message)
                    onFailure(chatMembers.msg, chatMembers.code, 0)
                    return@onLaunch
                }
            }


            execute(result, {
                if (isMore) moreData.value = allMembers
                else {
                    refreshData.value = allMembers
                    searchCount.value = result.num
                }
                // The end-of-list check counts the raw page, not the filtered one. For example, 20
                // fetched with 5 already members shows 15, and paging continues.
                if (result.data.size < 20) noMoreData.value = ErrorBean(0, 0)
                mPage++
                completeData.value = ErrorBean(0, 0)
            }, {
                onFailure(result.msg, result.code, 0)
            })
        }
    }

    companion object {

        val TYPE_FOCUS = 2
    }
}
