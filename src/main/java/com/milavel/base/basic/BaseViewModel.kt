/*
 * Runs ViewModel work in coroutines and turns any failure into a toast, a log line and an
 * ErrorBean posted to mException. onLaunch and launchOnUITryCatch both launch on viewModelScope
 * and hand off to tryCatch. tryCatch runs the try block, sends errors either to the caller's catch
 * block or to onError, and runs the finally block in every case. onError maps the exception's type
 * to a message and code, then calls onFailure, which subclasses may override. Observers of
 * mException learn which request failed from its type value.
 */
package com.milavel.base.basic

import android.net.ParseException
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.JsonParseException
import com.google.gson.JsonSerializer
import com.google.gson.JsonSyntaxException
import com.milavel.base.bean.ErrorBean
import com.milavel.base.net.ApiException
import com.milavel.base.utils.SimpleToast
import java.io.NotSerializableException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import javax.net.ssl.SSLHandshakeException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.apache.http.conn.ConnectTimeoutException
import org.json.JSONException
import retrofit2.HttpException
import timber.log.Timber

/**
 * 功能描述：viewModel基类
 */
open class BaseViewModel : ViewModel(), LifecycleEventObserver {

    /**
     * Holds the type and code of the latest failure. Each onFailure variant sets it through value,
     * which LiveData accepts only on the main thread; onLaunch reaches it from viewModelScope's
     * main dispatcher.
     */
    val mException = MutableLiveData<ErrorBean>()

    companion object {
        //默认类型
        const val TYPE_DEFAULT = 0
    }

    /**
     * 生命周期状态变化回调
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
    }


    /**
     * Ties the coroutine to viewModelScope, so it runs on the main dispatcher and is cancelled
     * when the ViewModel is cleared.
     */
    private fun launchOnUI(block: suspend CoroutineScope.() -> Unit) {
        viewModelScope.launch { block() }
    }

    /**
     * Suspends the caller until block finishes on the IO dispatcher; the block's result is
     * discarded.
     */
    suspend fun <T> launchOnIO(block: suspend CoroutineScope.() -> T) {
        withContext(Dispatchers.IO) {
            block()
        }
    }

    /**
     * 协程执行方式一
     * @param block 执行逻辑
     * @param type 目标类型
     */
    fun onLaunch(type: Int, block: suspend CoroutineScope.() -> Unit) {
        // Passing null as the catch block sends every error through onError, and passing true
        // makes a cancelled job reach onError as well instead of being rethrown.
        launchOnUI {
            tryCatch(block, null, {}, true, type)
        }
    }

    /**
     * 协程执行方式二
     * @param tryBlock 执行逻辑
     * @param catchBlock 异常接收逻辑
     * @param finallyBlock 最终执行逻辑
     * @param handleCancellationExceptionManually true：可处理取消异常，false：不处理
     * @param type 目标类型
     */
    fun launchOnUITryCatch(
        tryBlock: suspend CoroutineScope.() -> Unit,
        catchBlock: suspend CoroutineScope.(Throwable) -> Unit,
        finallyBlock: suspend CoroutineScope.() -> Unit,
        handleCancellationExceptionManually: Boolean,
        type: Int
    ) {
        launchOnUI {
            tryCatch(tryBlock, catchBlock, finallyBlock, handleCancellationExceptionManually, type)
        }
    }

    /**
     * 异常回调处理（协程）
     * @param tryBlock 执行逻辑
     * @param catchBlock 异常接收逻辑，为空时交给onError处理
     * @param finallyBlock 最终执行逻辑
     * @param handleCancellationExceptionManually true：可处理取消异常，false：不处理
     * @param type 目标类型
     */
    suspend fun tryCatch(
        tryBlock: suspend CoroutineScope.() -> Unit,
        catchBlock: (suspend CoroutineScope.(Throwable) -> Unit)?,
        finallyBlock: suspend CoroutineScope.() -> Unit,
        handleCancellationExceptionManually: Boolean = false,
        type: Int
    ) {
        coroutineScope {
            try {
                tryBlock()
            } catch (e: Throwable) {
                // Unless the caller opted in, cancellation is rethrown, so a cancelled coroutine
                // stays cancelled instead of being reported as a failure.
                if (e is CancellationException && !handleCancellationExceptionManually) {
                    throw e
                } else {
                    if (catchBlock == null) {
                        onError(e, type)
                    } else {
                        catchBlock(e)
                    }
                }
            } finally {
                // Runs after success, after a handled error and after a rethrown cancellation
                // alike.
                finallyBlock()
            }
        }
    }

    /**
     * 数据请求失败回调（Toast提示）
     * @param msg 提示语
     * @param code 错误码
     * @param type 目标类型
     */
    open fun onFailure(msg: String, code: Int, type: Int) {
        // A message matching this text skips the toast, but the error is still logged and the
        // ErrorBean is still posted.
        if (!msg.equals("Job was cancelled", ignoreCase = true)) {
            // Code 10036 or this exact message also suppresses only the toast.
            if (code != 10036 && msg != "密码未设置") {
                SimpleToast.show(msg)
            }
        }
        Timber.e("onFailure %s", msg)
        mException.value = ErrorBean(type, code)
    }

    /**
     * 数据请求失败回调（无Toast提示）
     * @param msg 提示语
     * @param code 错误码
     * @param type 目标类型
     */
    open fun onFailureNoToast(msg: String, code: Int, type: Int) {
        // Logs and posts the ErrorBean exactly as onFailure does, with no toast whatever the
        // message or code.
        Timber.e("onFailure %s", msg)
        mException.value = ErrorBean(type, code)
    }

    /**
     * 数据请求失败返回订单号回调
     * @param orderSn 订单号
     * @param msg 提示语
     * @param code 错误码
     * @param type 目标类型
     */
    open fun onFailure(orderSn: String, msg: String, code: Int, type: Int) {
        // Unlike the three-argument onFailure, only the cancellation text is filtered here, and
        // orderSn is carried into the ErrorBean.
        if (!msg.equals("Job was cancelled", ignoreCase = true)) {
            SimpleToast.show(msg)
        }
        Timber.e("onFailure %s", msg)
        mException.value = ErrorBean(type, code, orderSn)
    }

    /**
     * 异常回调
     * @param t 异常
     * @param type 目标类型
     */
    private fun onError(t: Throwable, type: Int) {
        // Branches are checked top to bottom, and only ApiException passes a server code through;
        // for example, a SocketTimeoutException yields "连接超时" with code -1.
        when (t) {
            is ApiException -> onFailure(t.msg, t.mErrorCode, type)
            is HttpException -> onFailure(t.message(), -1, type)
            is JsonParseException,
            is JSONException,
            is JsonSyntaxException,
            is JsonSerializer<*>,
            is NotSerializableException,
            is ParseException ->{
                // The raw parser message is logged before the generic text replaces it in the
                // toast.
                Timber.e(t.message)
                onFailure("json解析失败", -1, type)
            }
            is ClassCastException -> onFailure("类型转换错误", -1, type)
            is ConnectException -> onFailure("连接失败", -1, type)
            is SSLHandshakeException -> onFailure("证书验证失败", -1, type)
            is ConnectTimeoutException,
            is SocketTimeoutException -> onFailure("连接超时", -1, type)
            is UnknownHostException -> onFailure("当前网络断开", -1, type)
            else -> onFailure(t.message ?: "未知错误", -1, type)
        }
    }
}
