package com.milavel.medicine.main.bean

/** The chat (Huanxin IM) account the server hands out: ApiService.huanXinRegister's answer. */
data class HuanXinInfo(
    val username: String,
    val password: String
)
