/*
 * Sets the status bar color and switches the bar to dark icons. StatusBarLightMode(activity) tries
 * the platform light-status flag on API 23 and up, then two reflection helpers in order. It
 * returns the type code of the first that works. Passing that code to StatusBarLightMode(activity,
 * type) reapplies the same method, and TYPE_NONE applies nothing.
 */
package cn.com.syrabex.common.utils

import android.app.Activity
import android.os.Build
import android.view.View
import android.view.WindowManager
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

object StatusBarUtil {
    private const val TYPE_NONE = 0
    private const val TYPE_MIUI = 1
    private const val TYPE_FLYME = 2
    private const val TYPE_M = 3

    @JvmStatic
    fun setStatusBarColor(activity: Activity, @ColorRes colorId: Int) {
        val window = activity.window
        // statusBarColor takes effect only while the window draws its own system bar backgrounds,
        // so this flag is set first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(activity, colorId)
    }

    /** 设置状态栏亮色模式（深色文字），返回成功的类型 */
    @JvmStatic
    fun StatusBarLightMode(activity: Activity): Int = when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> TYPE_M.also { StatusBarLightMode(activity, it) }
        MIUISetStatusBarLightMode(activity, true) -> TYPE_MIUI
        FlymeSetStatusBarLightMode(activity, true) -> TYPE_FLYME
        else -> TYPE_NONE
    }

    @JvmStatic
    fun StatusBarLightMode(activity: Activity, type: Int) {
        when (type) {
            TYPE_MIUI -> MIUISetStatusBarLightMode(activity, true)
            TYPE_FLYME -> FlymeSetStatusBarLightMode(activity, true)
            // Assigning systemUiVisibility replaces any flags set earlier on the decor view with
            // just these two.
            TYPE_M -> activity.window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

    /**
     * Looks up a flag constant and setExtraFlags by name. Where they do not exist this throws,
     * returns false, and lets the caller try the next option. The second argument is the mask, so
     * dark = false clears the bit.
     */
    private fun MIUISetStatusBarLightMode(activity: Activity, dark: Boolean): Boolean = try {
        val window = activity.window
        val layoutParams = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
        val darkFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams)
        val extraFlagField = window.javaClass.getMethod("setExtraFlags", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
        extraFlagField.invoke(window, if (dark) darkFlag else 0, darkFlag)
        true
    } catch (e: Exception) {
        false
    }

    private fun FlymeSetStatusBarLightMode(activity: Activity, dark: Boolean): Boolean = try {
        val lp = activity.window.attributes
        // Sets or clears a dark-icon bit in a hidden field of the window attributes, then
        // reassigns the attributes so the window applies it.
        val darkFlag = WindowManager.LayoutParams::class.java.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
        val meizuFlags = WindowManager.LayoutParams::class.java.getDeclaredField("meizuFlags")
        darkFlag.isAccessible = true
        meizuFlags.isAccessible = true
        val bit = darkFlag.getInt(null)
        val value = meizuFlags.getInt(lp)
        meizuFlags.setInt(lp, if (dark) value or bit else value and bit.inv())
        activity.window.attributes = lp
        true
    } catch (e: Exception) {
        false
    }
}
