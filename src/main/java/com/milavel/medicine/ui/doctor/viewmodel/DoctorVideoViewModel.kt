/*
 * Fetches pages of doctor videos and calls focusDoctor for a video's doctor, publishing results
 * through LiveData. request posts a multipart form holding the page and, if setId gave a non-empty
 * id, a did field, on the IO dispatcher; success goes to refreshData or moreData. focus publishes
 * the bean with its row position to videoData. Failures go to onFailure tagged 0 or TYPE_FOCUS.
 */
package com.milavel.medicine.ui.doctor.viewmodel

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.milavel.base.basic.BaseListViewModel
import com.milavel.base.bean.ErrorBean
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.video.bean.VideoBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

class DoctorVideoViewModel : BaseListViewModel<VideoBean>() {
    private var mId = ""

    fun setId(id: String) {
        mId = id
    }

    companion object {
        const val TYPE_FOCUS = 2
    }

    val videoData = MutableLiveData<VideoBean>()

    fun focus(bean: VideoBean, pos: Int) {
        onLaunch(TYPE_FOCUS) {
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.focusDoctor(bean.docInfo.id)
            }
            response.execute({
                // Attaching the position lets videoData observers receive the bean and its row
                // together.
                bean.position_num = pos
                videoData.value = bean
            }, {
                onFailure(response.msg, response.code, TYPE_FOCUS)
            })
        }
    }

    override fun request(isMore: Boolean) {
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("page", mPage.toString())

        if (!TextUtils.isEmpty(mId))
            body.addFormDataPart("did", mId)

        onLaunch(0) {
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.getDoctorVideos(body.build())
            }
            response.execute({
                if (isMore) {
                    moreData.value = response.data
                } else {
                    refreshData.value = response.data
                    // searchCount is set only on refresh, never on appended pages.
                    searchCount.value = response.num
                }
                // a page shorter than 20 items means there is nothing more to load
                if (response.data.size < 20) {
                    noMoreData.value = ErrorBean(0, 0)
                }
                // mPage advances only after success, so a failed load retries the same page.
                mPage++
                completeData.value = ErrorBean(0, 0)
            }, {
                onFailure(response.msg, response.code, 0)
            })
        }
    }

}
