/*
 * Stores and reads loosely typed values in the private preferences file share_data. put picks the
 * editor call from the value's runtime type, and get converts the stored value to the type of the
 * supplied default.
 */
package cn.com.syrabex.common.utils

import android.content.Context
import android.content.SharedPreferences

object PreferencesUtils {
    private const val FILE_NAME = "share_data"

    private fun sp(context: Context): SharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    /** 按类型保存，null 时删除 */
    @JvmStatic
    fun put(context: Context, key: String, value: Any?) {
        val editor = sp(context).edit()
        // Double is narrowed to Float and other types are stored as their toString, so they read
        // back only as Float or String.
        when (value) {
            null -> editor.remove(key)
            is String -> editor.putString(key, value)
            is Int -> editor.putInt(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Float -> editor.putFloat(key, value)
            is Long -> editor.putLong(key, value)
            is Double -> editor.putFloat(key, value.toFloat())
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    /** 按默认值的类型读取 */
    @JvmStatic
    operator fun get(context: Context, key: String, default: Any): Any? {
        val value = sp(context).all[key] ?: return default
        // Numbers convert across types, so a stored Long 5 reads as 5 with an Int default. A
        // non-number falls back to the default, but a String default accepts any value as text.
        return when (default) {
            is String -> value.toString()
            is Int -> (value as? Number)?.toInt() ?: default
            is Float -> (value as? Number)?.toFloat() ?: default
            is Long -> (value as? Number)?.toLong() ?: default
            is Boolean -> value as? Boolean ?: default
            else -> value
        }
    }
}
