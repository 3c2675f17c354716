/*
 * Holds six mutable string fields as a data class with value equality.
 */
package com.milavel.medicine.ui.shop.bean

data class WechatResult(
    var appid: String,
    var partnerid: String,
    var prepayid: String,
    var noncestr: String,
    var timestamp: String,
    var sign: String
)
