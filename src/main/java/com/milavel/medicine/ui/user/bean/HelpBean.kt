package com.milavel.medicine.ui.user.bean

/** One entry of the help centre (user/Index/helpCenter). */
data class HelpBean(
    var id: String,
    var title: String,
    var content: String? = null
)
