/*
 * Data class for the user's profile. Only the constructor parameters take part in equals,
 * hashCode, copy and toString; the properties declared in the body do not.
 */
package com.milavel.base.config

data class User(var id: String? = null,
                var nickname: String? = null,
                var phone: String? = null,
                var token: String? = null,
                var sex: String? = null,
                var preference: String? = null,
                var birthday: Long = 0,
                var pic: String? = null,
                var no_money: String? = null,
                var ry_token: String? = null) {
    var card_type: Int? = null
    var code: String? = null
    var hx_password: String? = null
    var hx_username: String? = null
    var orderMoney: String? = null
    var sign_path: String? = null
    var use_money: String? = null
    /**
     * These counters start at 0 rather than null, unlike the properties above.
     */
    var member_type: Int? = 0
    var member_id: Int? = 0
    var sign_status: Int? = 0
    var orderNums: Int? = 0
    var shopNums: Int? = 0
}
