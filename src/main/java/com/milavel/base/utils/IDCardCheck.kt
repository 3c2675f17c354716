package com.milavel.base.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Mainland resident ID numbers: 18 characters (6-digit area, birth date yyyyMMdd, 3-digit
 * sequence whose last digit is odd for men, check character) or the old 15-digit form (birth date
 * yyMMdd in the 19xx years, no check character).
 */
object IDCardCheck {
    private val WEIGHTS = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
    private const val CHECKS = "10X98765432"

    /** True for a well-formed number with a real, past birth date and, for 18 characters, the right check character. */
    fun validateCard(idCard: String?): Boolean {
        val id = idCard?.trim()?.uppercase(Locale.ROOT) ?: return false
        return when {
            id.length == 18 && id.substring(0, 17).all { it.isDigit() } ->
                validDate(id.substring(6, 14)) && checkChar(id) == id[17]
            id.length == 15 && id.all { it.isDigit() } -> validDate("19" + id.substring(6, 12))
            else -> false
        }
    }

    /** The birth date as yyyy-MM-dd. */
    fun getBirthByIdCard(idCard: String): String {
        val d = birth(idCard)
        return "${d.substring(0, 4)}-${d.substring(4, 6)}-${d.substring(6, 8)}"
    }

    /** "男" or "女", from the parity of the sequence number. */
    fun getGenderByIdCard(idCard: String): String {
        val id = idCard.trim()
        val digit = if (id.length == 15) id[14] else id[16]
        return if ((digit - '0') % 2 == 1) "男" else "女"
    }

    private fun birth(idCard: String): String {
        val id = idCard.trim()
        return if (id.length == 15) "19" + id.substring(6, 12) else id.substring(6, 14)
    }

    private fun checkChar(id: String): Char {
        var sum = 0
        for (i in 0 until 17) sum += (id[i] - '0') * WEIGHTS[i]
        return CHECKS[sum % 11]
    }

    private fun validDate(yyyyMMdd: String): Boolean = try {
        val format = SimpleDateFormat("yyyyMMdd", Locale.CHINA).apply { isLenient = false }
        val date = format.parse(yyyyMMdd)
        date != null && yyyyMMdd.substring(0, 4).toInt() >= 1900 && !date.after(Calendar.getInstance().time)
    } catch (e: Exception) {
        false
    }
}
