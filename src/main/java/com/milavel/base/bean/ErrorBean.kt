package com.milavel.base.bean

/**
 * 请求错误的返回
 *
 */
data class ErrorBean(var type:Int,var code:Int,var orderSn:String? = null)
