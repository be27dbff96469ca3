/*
 * A title-less dialog built in code, showing a spinner above a message on a white rounded card.
 * The transparent window background lets the card's rounded corners show. isCanceled switches
 * back-key and outside-touch dismissal together.
 */
package cn.com.syrabex.common.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.Window
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/** 加载中对话框 */
class LoadingDialog(context: Context) : Dialog(context) {
    private val messageView: TextView

    /**
     * Assigning the property runs the setter, but the initial true does not, so it reflects the
     * dialog's state only after it has been set.
     */
    var isCanceled: Boolean = true
        set(value) {
            field = value
            setCancelable(value)
            setCanceledOnTouchOutside(value)
        }

    init {
        // requestWindowFeature has to come before setContentView, which is why it runs first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val density = context.resources.displayMetrics.density
        val padding = (20 * density).toInt()
        messageView = TextView(context).apply {
            textSize = 14f
            setPadding(0, (10 * density).toInt(), 0, 0)
        }
        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            minimumWidth = (120 * density).toInt()
            setPadding(padding, padding, padding, padding)
            background = GradientDrawable().apply { setColor(Color.WHITE); cornerRadius = 8 * density }
            addView(ProgressBar(context))
            addView(messageView)
        }
        setContentView(layout)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun setMessage(message: String?) {
        messageView.text = message
    }

    fun setMessageColor(color: Int) {
        messageView.setTextColor(color)
    }
}
