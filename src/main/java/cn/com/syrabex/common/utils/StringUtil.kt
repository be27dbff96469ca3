/*
 * Null-tolerant string helpers plus a global double-click guard.
 */
package cn.com.syrabex.common.utils

import android.util.Base64

object StringUtil {
    private var lastClickTime = 0L

    @JvmStatic
    fun doEmpty(str: String?): String = doEmpty(str, "")

    @JvmStatic
    fun doEmpty(str: String?, default: String): String = if (str.isNullOrEmpty()) default else str

    @JvmStatic
    fun isBland(str: String?): Boolean = str.isNullOrBlank()

    @JvmStatic
    fun decodeBase64(str: String?): String = if (str.isNullOrEmpty()) "" else String(Base64.decode(str, Base64.DEFAULT))

    /** 500 毫秒内的重复点击 */
    @JvmStatic
    fun isFastDoubleClick(): Boolean {
        val time = System.currentTimeMillis()
        // lastClickTime is shared by all callers, so a tap anywhere within 500 ms of the last
        // accepted one counts as fast. A clock that moves backwards gives a negative gap, which
        // counts as a new click.
        if (time - lastClickTime in 0 until 500) return true
        lastClickTime = time
        return false
    }

    @JvmStatic
    fun isNumeric(str: String?): Boolean = !str.isNullOrEmpty() && str.all { it.isDigit() }
}
