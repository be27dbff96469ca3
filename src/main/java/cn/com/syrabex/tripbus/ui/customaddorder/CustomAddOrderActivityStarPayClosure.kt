package cn.com.syrabex.tripbus.ui.customaddorder

import android.view.View
import android.widget.PopupWindow

internal class CustomAddOrderActivityStarPayClosure(private val window: PopupWindow) : View.OnClickListener {

    override fun onClick(v: View) {
        window.dismiss()
    }
}
