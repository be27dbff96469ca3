/*
 * Reads a color resource through ContextCompat, which uses the theme-aware call where the platform
 * offers it.
 */
package cn.com.syrabex.common.utils

import android.content.Context
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

object OutdatedUtils {

    @JvmStatic
    fun getColor(context: Context, @ColorRes id: Int): Int = ContextCompat.getColor(context, id)
}
