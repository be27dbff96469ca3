package cn.com.syrabex.tripbus.ui.card.personal

import android.view.View
import android.widget.PopupWindow

internal class MyPurseActivityShowSelectPayClosure(private val window: PopupWindow) : View.OnClickListener {

    override fun onClick(v: View?) {
        window.dismiss()
    }
}
