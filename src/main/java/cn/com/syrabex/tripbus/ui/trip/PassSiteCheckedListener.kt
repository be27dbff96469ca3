/*
 * Links a checkbox to a text view of passed stops. Checking it shows the text with an up arrow,
 * and unchecking it hides the text (GONE) with a down arrow.
 */
package cn.com.syrabex.tripbus.ui.trip

import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView

import cn.com.syrabex.tripbus.R

/**
 *自定义站点全显与收起点击事件
 */
internal class PassSiteCheckedListener(private val passView : TextView,
                                       private val arrowBox: CheckBox
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        val drawableId: Int
        if (isChecked) {
            passView.visibility = View.VISIBLE
            drawableId = R.mipmap.icon_arrow_up
        } else {
            passView.visibility = View.GONE
            drawableId = R.mipmap.icon_arrow_down
        }
        // The zeros leave the start, top and bottom drawables empty, so only the arrow on the end
        // side is set.
        arrowBox.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableId, 0)
    }
}
