/*
 * Converts dp to pixels and reads screen metrics from the context's resources.
 */
package cn.com.syrabex.common.utils

import android.content.Context

object DensityUtils {

    @JvmStatic
    fun dp2px(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    @JvmStatic
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    @JvmStatic
    fun getStatusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        // Falls back to 24dp when the system dimension is not found.
        return if (id > 0) context.resources.getDimensionPixelSize(id) else dp2px(context, 24f)
    }
}
