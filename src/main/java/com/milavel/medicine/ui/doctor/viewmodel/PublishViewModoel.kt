/*
 * Runs three network requests for a publishing screen: it fetches QA labels and uploads an article
 * or a video as a multipart body. Each method calls onLaunch with its type constant, runs the
 * Retrofit call on the IO dispatcher, then lets execute choose between a success branch that fills
 * that request's LiveData and onFailure tagged with the same type.
 */
package com.milavel.medicine.ui.doctor.viewmodel

import androidx.lifecycle.MutableLiveData
import com.milavel.base.basic.BaseViewModel
import com.milavel.base.bean.EmptyBean
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.qa.bean.QALabel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

class PublishViewModoel : BaseViewModel() {

    /**
     * These values tag each request in both onLaunch and onFailure, so observers can tell which
     * call failed; they must stay distinct.
     */
    companion object {
        val TYPE_LABEL = 1
        val TYPE_ARTICLE = 2
        val TYPE_VIDEO = 3
    }

    val labelData = MutableLiveData<List<QALabel>>()
    val articleData = MutableLiveData<List<EmptyBean>>()
    val videoData = MutableLiveData<List<EmptyBean>>()

    fun getLabels() {
        onLaunch(
            type = TYPE_LABEL
        ) {
            val labels = withContext(Dispatchers.IO) {
                VRetrofit.service.getQALabels("1")
            }
            labels.execute({
                // Assigned through value, which LiveData allows only on the main thread;
                // withContext has already returned to onLaunch's context here.
                labelData.value = labels.data
            }, {
                onFailure(labels.msg, labels.code, TYPE_LABEL)
            })
        }
    }

    /**
     * @param file 文章封装体
     */
    fun publishArticle(
        file: MultipartBody
    ) {
        onLaunch(
            type = TYPE_ARTICLE
        ) {
            val articles = withContext(Dispatchers.IO) {
                VRetrofit.service.publishArticle(file)
            }
            articles.execute({
                articleData.value = articles.data
            }, {
                onFailure(articles.msg, articles.code, TYPE_ARTICLE)
            })
        }
    }

    fun publishVideo(file: MultipartBody) {
        onLaunch(
            type = TYPE_VIDEO
        ) {
            val videos = withContext(Dispatchers.IO) {
                VRetrofit.service.publishVideo(file)
            }
            videos.execute({
                videoData.value = videos.data
            }, {
                onFailure(videos.msg, videos.code, TYPE_VIDEO)
            })
        }
    }
}
