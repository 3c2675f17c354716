package com.milavel.medicine.ui.account.bean

/**
 * 一个标识, 当用户登录状态切换时, 发送此对象
 */
class LoginEvent(var loginType: Int)
