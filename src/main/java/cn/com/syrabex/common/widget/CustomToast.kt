/*
 * Shows short toasts whose default look is replaced by a rounded, colored text view. The three
 * public methods differ only in background color. One toast is kept at a time: showing a new one
 * cancels the previous one, so quick messages replace each other instead of queuing.
 */
package cn.com.syrabex.common.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.TextView
import android.widget.Toast

/** 普通、提示、错误三种样式的 Toast */
object CustomToast {
    private var toast: Toast? = null

    @JvmStatic
    fun normal(context: Context, msg: String?) = show(context, msg, Color.parseColor("#CC333333"))

    @JvmStatic
    fun info(context: Context, msg: String?) = show(context, msg, Color.parseColor("#CC3F51B5"))

    @JvmStatic
    fun error(context: Context, msg: String?) = show(context, msg, Color.parseColor("#CCD32F2F"))

    private fun show(context: Context, msg: String?, color: Int) {
        // Null or empty messages show nothing.
        if (msg.isNullOrEmpty()) return
        // The application context keeps the stored toast from holding on to an activity after it
        // closes.
        val app = context.applicationContext ?: context
        val density = app.resources.displayMetrics.density
        val text = TextView(app).apply {
            text = msg
            setTextColor(Color.WHITE)
            textSize = 14f
            gravity = Gravity.CENTER
            val h = (16 * density).toInt(); val v = (10 * density).toInt()
            setPadding(h, v, h, v)
            background = GradientDrawable().apply { setColor(color); cornerRadius = 6 * density }
        }
        toast?.cancel()
        toast = Toast.makeText(app, msg, Toast.LENGTH_SHORT).apply {
            duration = Toast.LENGTH_SHORT
            @Suppress("DEPRECATION")
            view = text
            show()
        }
    }
}
