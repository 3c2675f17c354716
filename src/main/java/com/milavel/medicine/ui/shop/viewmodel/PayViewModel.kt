/*
 * Runs three payment requests (WeChat, Alipay, family-member payment), each by posting a multipart
 * body through VRetrofit on the IO dispatcher. The response is handed to execute, which picks
 * between publishing its data to the matching LiveData and calling onFailure. Each method passes
 * one type constant to both onLaunch and onFailure.
 */
package com.milavel.medicine.ui.shop.viewmodel

import androidx.lifecycle.MutableLiveData
import com.milavel.base.basic.BaseViewModel
import com.milavel.base.bean.EmptyBean
import com.milavel.base.bean.execute
import com.milavel.medicine.net.VRetrofit
import com.milavel.medicine.ui.shop.bean.WechatResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody

/**
 * 功能： 支付
 */
class PayViewModel : BaseViewModel() {
    /**
     * These codes tag each launch and failure, so observers can tell which payment a failure
     * belongs to.
     */
    companion object {
        val TYPE_MEMBER_PAY = 1 //家庭成员代付
        val TYPE_WECHAT_PAY = 2 //微信支付
        val TYPE_ALI_PAY = 3 //阿里支付
    }

    val wechatPayData = MutableLiveData<WechatResult>() //微信支付
    val aliPayData = MutableLiveData<String>() //支付宝支付
    val memberPayData = MutableLiveData<EmptyBean>() //家庭成员代付

    /**
     * 微信支付
     */
    fun wechatPay(file: MultipartBody) {
        onLaunch(TYPE_WECHAT_PAY) {
            // The network call runs on Dispatchers.IO, and the LiveData below is set only after it
            // returns to the coroutine's own context.
            val data =
                withContext(Dispatchers.IO) { VRetrofit.service.wechatPay(file) }
            // The first lambda stores data.data; the second forwards the response's msg and code.
            execute(
                data,
                { wechatPayData.value = data.data },
                { onFailure(data.msg, data.code, TYPE_WECHAT_PAY) })
        }
    }

    /**
     * 支付宝支付
     */
    fun aliPay(file: MultipartBody) {
        onLaunch(TYPE_ALI_PAY) {
            val data =
                withContext(Dispatchers.IO) { VRetrofit.service.aliPay(file) }
            execute(
                data,
                { aliPayData.value = data.data },
                { onFailure(data.msg, data.code, TYPE_ALI_PAY) })
        }
    }

    //家庭成员代付
    fun memberPay(file: MultipartBody) {
        onLaunch(TYPE_MEMBER_PAY) {
            val data =
                withContext(Dispatchers.IO) { VRetrofit.service.memberPay(file) }
            execute(
                data,
                { memberPayData.value = data.data },
                { onFailure(data.msg, data.code, TYPE_MEMBER_PAY) })
        }
    }
}
