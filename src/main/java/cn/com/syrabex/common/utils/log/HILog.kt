/*
 * Logs under one tag, and only while debug is true. init switches this for all later calls, and
 * logging starts on.
 */
package cn.com.syrabex.common.utils.log

import android.util.Log

object HILog {
    private const val TAG = "HILog"
    private var debug = true

    @JvmStatic
    fun init(debug: Boolean) {
        this.debug = debug
    }

    @JvmStatic
    fun i(msg: String?) {
        // A null message logs the text null.
        if (debug) Log.i(TAG, msg.toString())
    }

    @JvmStatic
    fun e(msg: String?) {
        if (debug) Log.e(TAG, msg.toString())
    }

    @JvmStatic
    fun e(format: String, vararg args: Any?) {
        if (debug) Log.e(TAG, String.format(format, *args))
    }
}
