package cn.com.syrabex.tripbus.ui.informationregist

import android.widget.TextView

import cn.com.syrabex.tripbus.R

import com.chad.library.adapter.base.BaseQuickAdapter

internal fun upDowmState(adapter: BaseQuickAdapter<*, *>?, position: Int) {
    val button = adapter?.getViewByPosition(position, R.id.item_btn_up_down_bus)as TextView
    button.isEnabled = false
    button.text ="已下车"
}
