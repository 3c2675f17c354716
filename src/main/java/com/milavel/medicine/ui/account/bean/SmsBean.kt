package com.milavel.medicine.ui.account.bean

/**
 * The answer to an SMS-code request: the phone the code went to and the kind of code (smsType).
 */
data class SmsBean(
    val phone: String?,
    val smsType: String?
)
