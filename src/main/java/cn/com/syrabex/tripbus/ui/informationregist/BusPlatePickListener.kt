/*
 * Fills an EditText with the bus plate picked in a ListPopupWindow, then closes the popup.
 */
package cn.com.syrabex.tripbus.ui.informationregist

import android.view.View
import android.widget.AdapterView
import android.widget.EditText

import androidx.appcompat.widget.ListPopupWindow

import cn.com.syrabex.tripbus.bean.BusStateInfo

/**
 * popupWindow适配器点击监听事件
 */

internal class BusPlatePickListener(private val text: EditText,
                                         private val list: List<BusStateInfo>,
                                         private val window: ListPopupWindow)
    : AdapterView.OnItemClickListener {

    /**
     * position indexes list directly, so list must match the order of the popup adapter's items.
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        text.setText(list[position].busPlate)
        window.dismiss()
    }
}
