/*
 * Parses and formats date strings in the default locale and time zone. Each string input goes
 * through parse, which tries a fixed list of patterns strictly, so full timestamps, W3C-style
 * strings, dates and year-months are all accepted. Month and year boundaries come back in
 * PATTERN_UTC. Every method except isToday lets ParseException escape for text that does not
 * match.
 */
package cn.com.syrabex.common.utils.time

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** 日期工具：服务器的 W3C 时间是带字面量 Z 的本地时间 */
object DateUtils {
    const val PATTERN_UTC = "yyyy-MM-dd'T'HH:mm:ss'Z'"
    const val DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss"
    private const val DAY_PATTERN = "yyyy-MM-dd"
    /**
     * Longer patterns come first because SimpleDateFormat.parse accepts a matching prefix and
     * ignores the rest. With yyyy-MM-dd first, a full timestamp would lose its time.
     */
    private val PARSE_PATTERNS = arrayOf(DEFAULT_PATTERN, PATTERN_UTC, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd HH:mm", DAY_PATTERN, "yyyy-MM")

    private fun format(pattern: String) = SimpleDateFormat(pattern, Locale.getDefault())

    /** 依次按常见格式解析，都不符时抛出 ParseException */
    private fun parse(time: String): Date {
        for (pattern in PARSE_PATTERNS) {
            try {
                // With isLenient false, out-of-range fields such as month 13 are rejected instead
                // of rolled over. A null result moves on to the next pattern.
                return format(pattern).apply { isLenient = false }.parse(time) ?: continue
            } catch (e: ParseException) {
            }
        }
        throw ParseException("Unparseable date: $time", 0)
    }

    private fun calendar(date: Date) = Calendar.getInstance().apply { time = date }

    @JvmStatic
    @JvmOverloads
    fun date2String(date: Date, pattern: String = DEFAULT_PATTERN): String = format(pattern).format(date)

    @JvmStatic
    @JvmOverloads
    fun millis2String(millis: Long, pattern: String = DEFAULT_PATTERN): String = format(pattern).format(Date(millis))

    @JvmStatic
    fun string2Date(time: String): Date = parse(time)

    /** W3C 时间转默认格式 */
    @JvmStatic
    fun getW3cTimeConvertString2Date(time: String): String = date2String(parse(time))

    /** W3C 时间转日期（yyyy-MM-dd） */
    @JvmStatic
    fun getW3cTimeConvertString2Date2(time: String): String = date2String(parse(time), DAY_PATTERN)

    @JvmStatic
    fun isSameMonth(time1: String, time2: String): Boolean {
        val c1 = calendar(parse(time1))
        val c2 = calendar(parse(time2))
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH)
    }

    /** 转为 yyyy-MM */
    @JvmStatic
    fun formatYMTime(time: String): String = date2String(parse(time), "yyyy-MM")

    /** 所在月第一天 00:00:00（W3C） */
    @JvmStatic
    fun getFirstDayofMonth(time: String): String {
        val c = calendar(parse(time))
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1, 0, 0, 0)
        return date2String(c.time, PATTERN_UTC)
    }

    /** 所在月最后一天 23:59:59（W3C） */
    @JvmStatic
    fun getLastDayOfMonth(time: String): String {
        val c = calendar(parse(time))
        // getActualMaximum gives the month's real length, such as 29 for a leap-year February, so
        // the last day is correct for each month.
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59)
        return date2String(c.time, PATTERN_UTC)
    }

    /** 月份，从 0 开始 */
    @JvmStatic
    fun getMonth(date: Date): Int = calendar(date).get(Calendar.MONTH)

    @JvmStatic
    @JvmOverloads
    fun getCurrentDate(pattern: String = DAY_PATTERN): String = date2String(Date(), pattern)

    /** date（yyyy-MM-dd）加 days 天 */
    @JvmStatic
    fun plusDay(days: Int, date: String): String {
        val c = calendar(parse(date))
        // Calendar.add carries across months and years, so adding 1 to the last day of a month
        // gives the first of the next; negative days go back.
        c.add(Calendar.DAY_OF_MONTH, days)
        return date2String(c.time, DAY_PATTERN)
    }

    @JvmStatic
    fun isToday(time: String): Boolean = try {
        // Compares only the yyyy-MM-dd forms, so any time of day today matches; unparseable input
        // returns false.
        date2String(parse(time), DAY_PATTERN) == getCurrentDate()
    } catch (e: ParseException) {
        false
    }

    /** flag 为 1 时返回今年第一刻，否则返回今年最后一刻（W3C） */
    @JvmStatic
    fun firstOrLastOfYear(flag: Int): String {
        val c = Calendar.getInstance()
        // Any flag other than 1, including 0, picks the last second of the year.
        if (flag == 1) c.set(c.get(Calendar.YEAR), Calendar.JANUARY, 1, 0, 0, 0)
        else c.set(c.get(Calendar.YEAR), Calendar.DECEMBER, 31, 23, 59, 59)
        return date2String(c.time, PATTERN_UTC)
    }
}
