/*
 * Generic response envelope: code and msg come from the constructor, while data and the extra
 * fields are set afterwards.
 */
package com.milavel.base.bean

import java.io.Serializable

data class ApiResponse<T>(var code:Int,var msg:String):Serializable {
    @Suppress("UNCHECKED_CAST")
    var data: T = null as T

    var num: Int = 0
    //todo 失败退款
    val refundMoney: String? = null
    /**
     * 瞬时答案的时候的科室信息
     *
     */
    var docInfo: DataInfo? = null
    //浮层的信息
    var info: ElivationInfo? = null

    var orderSn: String? = null


    /**
     * Only code 200 counts as success.
     */
    fun isSuccess()= 200 == code
}
