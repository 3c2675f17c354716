package com.milavel.medicine.util

import com.milavel.base.utils.StringUtils

/**
 * Input format checks of the order forms.
 */
class PatternUtil {

    /** A mainland mobile number (11 digits, starting 13-19). */
    fun isTelPhoneNumber(phone: String?): Boolean = StringUtils.isValidPhone(phone)
}
