/*
 * Backs a paged list of the user's applications and the actions on each entry. Every action and
 * list load calls VRetrofit.service inside onLaunch, moving the call onto the IO dispatcher. It
 * then hands the response to execute with a success block that fills a LiveData and a failure
 * block that calls onFailure with that action's type code. List loads share mPage and mStatus with
 * the base list LiveData: setStatus picks the filter, and each successful page advances mPage for
 * the next load.
 */
package com.milavel.medicine.ui.user.viewmodel

import androidx.lifecycle.MutableLiveData
import com.milavel.base.basic.BaseListViewModel
import com.milavel.base.bean.ApiResponse
import com.milavel.base.bean.EmptyBean
import com.milavel.base.bean.ErrorBean
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.user.bean.MyApply
import com.milavel.medicine.ui.user.bean.StartResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Each action LiveData below is set only by its matching method, holding response.data when
 * execute takes the success branch.
 */
class MyApplyListViewModel : BaseListViewModel<MyApply>() {
    val cancelData = MutableLiveData<EmptyBean?>()
    val deleteData = MutableLiveData<EmptyBean?>()
    val confirmData = MutableLiveData<EmptyBean?>()
    val startData = MutableLiveData<StartResult>()
    val quitData = MutableLiveData<EmptyBean?>()
    val exitData = MutableLiveData<EmptyBean?>()

    /**
     * Filter passed to every getMyApplys call; it stays empty until setStatus runs, so set it
     * before loading or reloading the list.
     */
    private var mStatus: String = ""

    fun setStatus(status: String) {
        mStatus = status;
    }

    fun cancel(code: String) {
        onLaunch(
            TYPE_CANCLE,
            {
                // withContext runs the call off the caller's dispatcher and resumes there, and
                // LiveData.value must be set on the main thread, so this relies on onLaunch
                // starting the coroutine on it.
                val response = withContext(Dispatchers.IO) {
                    VRetrofit.service.cancelApply(code)
                }
                // The failure branch tags the error with TYPE_CANCLE so an onFailure handler can
                // tell a failed cancel from the other actions.
                execute(response, {
                    cancelData.value = response.data
                }, {
                    //取消失败
                    onFailure(response.msg, response.code, TYPE_CANCLE)
                })
            })
    }

    fun delete(code: String) {
        onLaunch(
            TYPE_DELETE,
            {
                val response = withContext(Dispatchers.IO) {
                    VRetrofit.service.deleteApply(code)
                }
                execute(response, {
                    deleteData.value = response.data
                }, {
                    onFailure(response.msg, response.code, TYPE_DELETE)
                })
            })
    }

    fun confirm(code: String, shareId: String) {
        onLaunch(
            TYPE_CONFIRM,
            {
                val response = withContext(Dispatchers.IO) {
                    VRetrofit.service.confirmApply(code, shareId)
                }
                execute(response, {
                    confirmData.value = response.data
                }, {
                    //确认失败
                    onFailure(response.msg, response.code, TYPE_CONFIRM)
                })
            })
    }

    fun start(orderCode: String, roomId: String, patientId: String) {
        onLaunch(TYPE_START,
            {
                val response = withContext(Dispatchers.IO) {
                    VRetrofit.service.addJoin(orderCode)
                }
                execute(response, {
                    // startData carries a StartResult, unlike the other actions, which only report
                    // an EmptyBean; the room, patient and order code are copied into it.
                    with(response.data) {
                        // The safe calls mean a null response.data skips the copy and is still
                        // assigned to startData.
                        this?.roomId = roomId
                        this?.patient_id = patientId
                        this?.code = orderCode
                    }
                    startData.value = response.data
                }, {
                    onFailure(response.msg, response.code, TYPE_START)
                })
            }
        )
    }

    fun exit(roomId: String, patientId: String) {
        onLaunch(TYPE_EXIT,
            {
                val response = withContext(Dispatchers.IO) {
                    VRetrofit.service.exitRoom(roomId, patientId)
                }
                execute(response, {
                    exitData.value = response.data
                }, {
                    onFailure(response.msg, response.code, TYPE_EXIT)
                })
            }
        )
    }

    fun quit(orderCode: String) {
        onLaunch(TYPE_QUIT,
            {
                val response = withContext(Dispatchers.IO) {
                    VRetrofit.service.quitJoin(orderCode)
                }
                execute(response, {
                    quitData.value = response.data
                }, {
                    onFailure(response.msg, response.code, TYPE_QUIT)
                })
            }
        )
    }


    fun getGpReserveList(isMore: Boolean) {
        // Only a first-page load resets mPage; with isMore true the call reuses whatever page the
        // last successful load left.
        if (!isMore) {
            mPage = 1
        }
        onLaunch(
            0,
            {
                val response = withContext(Dispatchers.IO) {
                    // Same call as request except the second argument, which is 2 here and 1
                    // there.
                    VRetrofit.service.getMyApplys(mPage, 2, mStatus)
                }
                execute(response, {
                    onRequestSuccess(isMore, response)
                }, {
                    onFailure(response.msg, response.code, 0)
                })
            }
        )
    }

    /**
     * Unlike getGpReserveList, this does not reset mPage itself, so it fetches whatever page mPage
     * currently holds.
     */
    override fun request(isMore: Boolean) {
        onLaunch(
            0,
            {
                val response = withContext(Dispatchers.IO) {
                    VRetrofit.service.getMyApplys(mPage, 1, mStatus)
                }
                execute(response, {
                    onRequestSuccess(isMore, response)
                }, {
                    onFailure(response.msg, response.code, 0)
                })
            }
        )
    }

    /**
     * Example: a refresh returning 20 items fills refreshData and searchCount and moves mPage from
     * 1 to 2; a later isMore call getting 7 items fills moreData, sets noMoreData and moves mPage
     * to 3.
     */
    private fun onRequestSuccess(isMore: Boolean, result: ApiResponse<List<MyApply>>) {
        if (isMore) {
            moreData.value = result.data
        } else {
            refreshData.value = result.data
            searchCount.value = result.num
        }
        // A page shorter than 20 items means there is nothing more to load
        if (result.data.size < 20) {
            noMoreData.value = ErrorBean(0, 0)
        }
        // mPage moves only here, after success, so a failed load retries the same page next time.
        mPage++
        completeData.value = ErrorBean(0, 0)
    }

    /**
     * List loads pass 0 to onLaunch and onFailure, and each action uses its own distinct code from
     * here.
     */
    companion object {
        val TYPE_CANCLE: Int = 2
        val TYPE_DELETE: Int = 3
        val TYPE_CONFIRM: Int = 4
        val TYPE_START: Int = 5
        val TYPE_QUIT: Int = 6
        val TYPE_EXIT: Int = 7
    }

}
