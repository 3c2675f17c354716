/*
 * Data holder for the floating-layer info that ApiResponse carries; add_time is a Long, other
 * fields are Strings.
 */
package com.milavel.base.bean

data class ElivationInfo(
        var id:String,
        var title:String,
//头像
        var pic:String,

        var status:String,
//消息的时间
        var add_time:Long,

        var doc_name:String,

        var url:String,

        var price:String,

        var refundType:String,

        var address:String,

        var phone:String,

        var serviceUrl:String,
        var bid:String

)
