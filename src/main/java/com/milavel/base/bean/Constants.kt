/*
 * Shared keys, intent actions, a page size and the dialog style, plus coroutine helpers that run
 * one of two blocks depending on whether an ApiResponse succeeded.
 */
package com.milavel.base.bean

import com.qmuiteam.qmui.R as QMUIR
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

const val ACCESS_TOKEN = "token"
const val UIL_PIC = "https://www.clinic-portal.example"
const val UID = "uid"
const val PAGE_COUNT = 20

const val KEY_PARAM = "KEY_PARAM"


const val INTENT_ACTION_LOGOUT = "com.milavel.app.LOGOUT"
const val INTENT_PAY_SUCCESS = "com.milavel.app.pay.success"



/**
 * 消息
 */

const val ACTION_NOTICE = "ACTION_NOTICE"





/**
 *  dialog style
 */
var currentDialogStyle = QMUIR.style.QMUI_Dialog

/**
 * Without this JVM name, this function would clash with the getter generated for
 * currentDialogStyle.
 */
@JvmName("currentDialogStyleValue")
fun getCurrentDialogStyle() = currentDialogStyle


var MARKET_CHECKED = true

//判断请求结果
suspend inline fun <T> ApiResponse<T>.execute(
    crossinline successBlock: suspend CoroutineScope.() -> Unit,
    crossinline errorBlock: suspend CoroutineScope.() -> Unit
) = coroutineScope { if (isSuccess())successBlock() else errorBlock() }

/**
 * The extension execute above compiles to the same static signature, so this one needs another JVM
 * name; it just forwards to it.
 */
@JvmName("executeResponse")
suspend inline fun <T> execute(
    response: ApiResponse<T>,
    crossinline successBlock: suspend CoroutineScope.() -> Unit,
    crossinline errorBlock: suspend CoroutineScope.() -> Unit
) = response.execute(successBlock, errorBlock)
