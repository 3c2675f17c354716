/*
 * Fetches pages from getMyFocus and sends focusDoctor requests, each on the IO dispatcher inside
 * onLaunch; execute gets one block that publishes to LiveData and one that passes the response's
 * msg and code to onFailure.
 */
package com.milavel.medicine.ui.msg.viewmodel

import androidx.lifecycle.MutableLiveData
import com.milavel.base.basic.BaseListViewModel
import com.milavel.base.bean.EmptyBean
import com.milavel.base.bean.ErrorBean
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.doctor.viewmodel.DoctorDetailViewModel
import com.milavel.medicine.ui.msg.bean.FocusBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FocusViewModel : BaseListViewModel<FocusBean>() {
    val focus = MutableLiveData<EmptyBean>()
    val focusData = MutableLiveData<FocusBean>()

    override fun request(isMore: Boolean) {
        onLaunch(0) {
            val list = withContext(Dispatchers.IO) {
                VRetrofit.service.getMyFocus(mPage, TYPE_FOCUS.toString())
            }
            // A refresh replaces refreshData and sets searchCount from num, while a load-more
            // emits only moreData.
            execute(list, {
                if (isMore) {
                    moreData.value = list.data
                } else {
                    refreshData.value = list.data
                    searchCount.value = list.num
                }
                // A page under 20 items, say 12, marks the end of the list; mPage advances after
                // every handled page.
                if (list.data.size < 20)
                    noMoreData.value = ErrorBean(0, 0)
                mPage++
                completeData.value = ErrorBean(0, 0)
            }, {
                onFailure(list.msg, list.code, 0)
            })
        }
    }

    fun focus(item: FocusBean) {
        // Using DoctorDetailViewModel.TYPE_FOCUS instead of 0, here and in onFailure, keeps follow
        // failures apart from list failures.
        onLaunch(DoctorDetailViewModel.TYPE_FOCUS) {
            val list = withContext(Dispatchers.IO) {
                VRetrofit.service.focusDoctor(item.doctorId)
            }
            execute(list, {
                focus.value = list.data
                // focusData carries the item that was sent, pairing the result with its row.
                focusData.value = item
            }, {
                onFailure(list.msg, list.code, DoctorDetailViewModel.TYPE_FOCUS)
            })
        }
    }

    companion object {
        /**
         * Sent to getMyFocus as the string "2".
         */
        val TYPE_FOCUS = 2
    }
}
