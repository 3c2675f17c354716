package com.milavel.medicine.ui.medicalbeauty.viewmodel

import androidx.lifecycle.MutableLiveData
import com.milavel.base.basic.BaseViewModel
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.medicalbeauty.bean.MBComment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 美容评论视图模型
 */
class MBCommentViewModel : BaseViewModel() {
    /**
     * 当前页码
     */
    var page = 1
    val loadMoreData = MutableLiveData<MBComment>()
    val refreshData = MutableLiveData<MBComment>()

    /**
     * 评论列表
     */
    fun getCommentList(isMore: Boolean, type: String, mId: String) {
        // The page takes the new number once that page has been delivered, so a failed load-more
        // asks for it again. A refresh always restarts at page 1.
        val nextPage = if (isMore) {
            page + 1
        } else {
            1
        }
        onLaunch(0) {
            // The request runs on the IO dispatcher. The callbacks below set LiveData.value, which
            // is allowed only on the main thread.
            val response = withContext(Dispatchers.IO) {
                VRetrofit.service.beautyApiCommentList(
                    nextPage.toString(),
                    type,
                    mId)
            }
            execute(response, {
                page = nextPage
                if (isMore) loadMoreData.value = response.data
                else refreshData.value = response.data
            }) {
                onFailure(response.msg, response.code, 0)
            }
        }
    }
}
