package com.garlerix.libutils.common

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Dates travel as "yyyy-MM-dd" strings (the server's format), as "yyyyMMdd" digit strings for
 * comparing with joined year+month+day picks, and as yyyyMMdd Ints (setDate converts between
 * these last two and the dashed form).
 */
object DateUtils {

    private const val DATE = "yyyy-MM-dd"
    private const val DIGITS = "yyyyMMdd"

    /**
     * Today as "yyyy-MM-dd". Kotlin callers read it both as stringDate and getStringDate(); the
     * getter is renamed on the JVM so the two do not clash.
     */
    val stringDate: String
        @JvmName("stringDateValue") get() = format(DATE, Date())

    /** Today as "yyyy-MM-dd", e.g. "2024-03-05". */
    fun getStringDate(): String = stringDate

    /** Today as digits only, "yyyyMMdd", e.g. "20240305", so it can be parsed as an Int. */
    fun getDate(): String = format(DIGITS, Date())

    /** Now as "yyyy-MM-dd HH:mm:ss", the server's date-time format. */
    fun getStringTime(): String = format("yyyy-MM-dd HH:mm:ss", Date())

    /** Now as "HH:mm", appended to a date for meeting times. */
    fun getDateOfTime(): String = format("HH:mm", Date())

    /** Now as "yyyyMMddHHmmss", used in file names. */
    fun getDateTime(): String = format("yyyyMMddHHmmss", Date())

    /** Two digits with a leading zero below ten: 5 gives "05", 12 gives "12". */
    fun getNumber(number: Int): String = if (number < 10) "0$number" else number.toString()

    /** 20240305 gives "2024-03-05". */
    fun setDate(date: Int): String = format(DATE, parse(DIGITS, date.toString()))

    /** "2024-03-05" (anything after the date is ignored) gives 20240305. */
    fun setDate(date: String): Int = format(DIGITS, parse(DATE, date)).toInt()

    /**
     * Moves calendar back one year and returns that day as "yyyy-MM-dd"; callers read the moved
     * calendar's fields afterwards.
     */
    fun getLastYear(calendar: Calendar): String {
        calendar.add(Calendar.YEAR, -1)
        return format(DATE, calendar.time)
    }

    /** Three days after the date part of a "yyyy-MM-dd[ HH:mm:ss]" string, as "yyyy-MM-dd". */
    fun getDateAfterThree(date: String): String = shift(date, Calendar.DAY_OF_MONTH, 3)

    fun getDateBeforeTwoWeek(date: String): String = shift(date, Calendar.DAY_OF_MONTH, -14)

    fun getDateBeforeMonth(date: String): String = shift(date, Calendar.MONTH, -1)

    fun getDateBeforeYear(date: String): String = shift(date, Calendar.YEAR, -1)

    fun getDateAfterYear(date: String): String = shift(date, Calendar.YEAR, 1)

    private fun shift(date: String, field: Int, amount: Int): String {
        val calendar = Calendar.getInstance()
        calendar.time = parse(DATE, date)
        calendar.add(field, amount)
        return format(DATE, calendar.time)
    }

    private fun format(pattern: String, date: Date): String =
        SimpleDateFormat(pattern, Locale.getDefault()).format(date)

    private fun parse(pattern: String, text: String): Date =
        SimpleDateFormat(pattern, Locale.getDefault()).parse(text)!!
}
