package com.milavel.base.utils

import com.milavel.base.bean.UIL_PIC
import java.io.File
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * String and date helpers. Server time stamps are in seconds (a value too large for seconds is
 * taken as milliseconds); a stamp given as text that is not a number formats as "".
 */
object StringUtils {
    private val PHONE = Regex("^1[3-9]\\d{9}$")

    /**
     * A server path made absolute against the picture host; absolute URLs, content URIs and the
     * paths of files on this device (a picked picture) stay as they are.
     */
    fun getPhoto(path: String?): String {
        if (path.isNullOrEmpty()) return ""
        if (path.startsWith("http://") || path.startsWith("https://") || path.startsWith("/storage") || path.startsWith("file:")) return path
        if (path.startsWith("content:") || path.startsWith("/") && File(path).exists()) return path
        return if (path.startsWith("/")) UIL_PIC + path else "$UIL_PIC/$path"
    }

    /** True for null, blank or the text "null". */
    fun isNull(s: String?): Boolean = s == null || s.isBlank() || s.trim().equals("null", true)

    /** An 11-digit mainland mobile number: 1, then 3 to 9, then nine digits. */
    fun isValidPhone(phone: String?): Boolean = phone != null && PHONE.matches(phone.trim())

    /** The items joined with [separator]: [a, b] gives "a,b". */
    fun listToString(list: List<*>?, separator: String = ","): String = list?.joinToString(separator) ?: ""

    /** Two decimals: 12.5 gives "12.50". */
    fun formatDouble(value: Number): String = DecimalFormat("0.00").format(value.toDouble())

    /** A countdown in milliseconds as mm:ss, or HH:mm:ss from an hour up; nothing left gives "00:00". */
    fun formatDateTime(millis: Number): String {
        val s = millis.toLong().coerceAtLeast(0) / 1000
        val h = s / 3600
        return if (h > 0) "%02d:%02d:%02d".format(h, s % 3600 / 60, s % 60) else "%02d:%02d".format(s / 60, s % 60)
    }

    /** A duration in seconds as m:ss, or h:mm:ss from an hour up: 75 gives "01:15". */
    fun getFormatTime(seconds: Number): String {
        val s = seconds.toLong().coerceAtLeast(0)
        val h = s / 3600
        return if (h > 0) "%d:%02d:%02d".format(h, s % 3600 / 60, s % 60) else "%02d:%02d".format(s / 60, s % 60)
    }

    fun getFormatTime(seconds: String?): String = seconds?.trim()?.toDoubleOrNull()?.let { getFormatTime(it.toLong()) } ?: ""

    /** yyyy-MM-dd HH:mm:ss */
    fun stampToDate(stamp: Number): String = format(stamp, "yyyy-MM-dd HH:mm:ss")
    fun stampToDate(stamp: String?): String = format(stamp, "yyyy-MM-dd HH:mm:ss")

    /** yyyy-MM-dd */
    fun stampToDate2(stamp: Number): String = format(stamp, "yyyy-MM-dd")
    fun stampToDate2(stamp: String?): String = format(stamp, "yyyy-MM-dd")

    /** yyyy-MM-dd HH:mm, the form formatSomeAgo reads. */
    fun stampToDate3(stamp: Number): String = format(stamp, "yyyy-MM-dd HH:mm")
    fun stampToDate3(stamp: String?): String = format(stamp, "yyyy-MM-dd HH:mm")

    /** yyyy.MM.dd HH:mm */
    fun stampToDate4(stamp: Number): String = format(stamp, "yyyy.MM.dd HH:mm")
    fun stampToDate4(stamp: String?): String = format(stamp, "yyyy.MM.dd HH:mm")

    /** yyyy年MM月dd日 */
    fun getDateToString_1(stamp: Number): String = format(stamp, "yyyy年MM月dd日")
    fun getDateToString_1(stamp: String?): String = format(stamp, "yyyy年MM月dd日")

    /** yyyy.MM.dd */
    fun getDateToString_2(stamp: Number): String = format(stamp, "yyyy.MM.dd")
    fun getDateToString_2(stamp: String?): String = format(stamp, "yyyy.MM.dd")

    /** How long ago the stamp was, as formatSomeAgo says it. */
    fun stampToDateAgo(stamp: Number): String = formatSomeAgo(stampToDate3(stamp))
    fun stampToDateAgo(stamp: String?): String = formatSomeAgo(stampToDate3(stamp))

    /** A time slot: "2024-05-01 09:00-10:30" within one day, both full times otherwise. */
    fun stampToDateDuration(start: Number, end: Number): String =
        if (sameDay(start, end)) format(start, "yyyy-MM-dd HH:mm") + "-" + format(end, "HH:mm")
        else format(start, "yyyy-MM-dd HH:mm") + "-" + format(end, "yyyy-MM-dd HH:mm")

    fun stampToDateDuration(start: String?, end: String?): String =
        if (isStamp(start) && isStamp(end)) stampToDateDuration(seconds(start), seconds(end)) else ""

    /** A span of days: "2024-05-01" for one day, "2024-05-01至2024-05-03" otherwise. */
    fun stampToDateDuration2(start: Number, end: Number): String =
        if (sameDay(start, end)) format(start, "yyyy-MM-dd") else format(start, "yyyy-MM-dd") + "至" + format(end, "yyyy-MM-dd")

    fun stampToDateDuration2(start: String?, end: String?): String =
        if (isStamp(start) && isStamp(end)) stampToDateDuration2(seconds(start), seconds(end)) else ""

    /**
     * A "yyyy-MM-dd HH:mm" time said relative to now: 刚刚 under a minute, N分钟前, N小时前 within
     * the day, 昨天 HH:mm, MM-dd HH:mm within the year, the date itself before that. Text that is
     * not such a time comes back unchanged.
     */
    fun formatSomeAgo(date: String?): String {
        if (date.isNullOrEmpty()) return ""
        val time = try {
            SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(date)
        } catch (e: Exception) {
            null
        } ?: return date
        val now = Calendar.getInstance()
        val then = Calendar.getInstance().apply { this.time = time }
        val diff = (now.timeInMillis - then.timeInMillis) / 60000
        val yesterday = (now.clone() as Calendar).apply { add(Calendar.DAY_OF_YEAR, -1) }
        return when {
            diff < 1 -> "刚刚"
            diff < 60 -> "${diff}分钟前"
            sameDay(now, then) -> "${diff / 60}小时前"
            sameDay(yesterday, then) -> "昨天 " + SimpleDateFormat("HH:mm", Locale.CHINA).format(time)
            now.get(Calendar.YEAR) == then.get(Calendar.YEAR) -> SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(time)
            else -> SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(time)
        }
    }

    private fun millis(stamp: Number): Long = stamp.toLong().let { if (it > 100_000_000_000L) it else it * 1000 }

    private fun seconds(stamp: String?): Long = stamp?.trim()?.toDoubleOrNull()?.toLong() ?: 0

    private fun isStamp(stamp: String?): Boolean = stamp?.trim()?.toDoubleOrNull() != null

    private fun format(stamp: Number, pattern: String): String = SimpleDateFormat(pattern, Locale.CHINA).format(Date(millis(stamp)))

    private fun format(stamp: String?, pattern: String): String =
        stamp?.trim()?.toDoubleOrNull()?.let { format(it.toLong(), pattern) } ?: ""

    private fun sameDay(a: Number, b: Number) =
        sameDay(Calendar.getInstance().apply { timeInMillis = millis(a) }, Calendar.getInstance().apply { timeInMillis = millis(b) })

    private fun sameDay(a: Calendar, b: Calendar) =
        a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR)
}
