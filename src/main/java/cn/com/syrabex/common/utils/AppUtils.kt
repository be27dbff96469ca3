/*
 * Gathers app and activity helpers: reading window style flags, clearing an activity's fixed
 * orientation through reflection, and looking up version and label data from the PackageManager.
 * Each lookup turns an unknown package into 0 or an empty string instead of throwing.
 */
package cn.com.syrabex.common.utils

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager

object AppUtils {

    /** Android 8.0 透明/浮动窗口的 Activity 固定方向会崩溃 */
    @JvmStatic
    fun isTranslucentOrFloating(activity: Activity): Boolean {
        // Indices follow the order of the attribute array: 0 is windowIsTranslucent and 1 is
        // windowIsFloating.
        val a = activity.obtainStyledAttributes(intArrayOf(android.R.attr.windowIsTranslucent, android.R.attr.windowIsFloating))
        val result = a.getBoolean(0, false) || a.getBoolean(1, false)
        a.recycle()
        return result
    }

    @JvmStatic
    fun fixOrientation(activity: Activity): Boolean {
        return try {
            // Reads the private mActivityInfo field and sets its orientation to unspecified in
            // place; any reflection failure, such as the field not existing, returns false.
            val field = Activity::class.java.getDeclaredField("mActivityInfo")
            field.isAccessible = true
            (field.get(activity) as ActivityInfo).screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            field.isAccessible = false
            true
        } catch (e: Exception) {
            false
        }
    }

    @JvmStatic
    fun getVersionCode(context: Context): Int = try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionCode
    } catch (e: PackageManager.NameNotFoundException) {
        0
    }

    @JvmStatic
    fun getVersionName(context: Context): String = try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    } catch (e: PackageManager.NameNotFoundException) {
        ""
    }

    @JvmStatic
    fun getApplicationNameByPackageName(context: Context, packageName: String): String = try {
        val pm = context.packageManager
        pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString()
    } catch (e: PackageManager.NameNotFoundException) {
        ""
    }
}
