/*
 * Click listener that dismisses the popup window it was given, whatever view is clicked.
 */
package cn.com.syrabex.tripbus.ui.customization

import android.view.View
import android.widget.PopupWindow

internal class DismissPopupListener(private val window: PopupWindow) : View.OnClickListener {

    override fun onClick(view: View?) {
        window.dismiss()
    }
}
