/*
 * Binds a custom-route ticket line row with name, direction and fare, and exposes the map icon as
 * a clickable child view.
 */
package cn.com.syrabex.tripbus.adapter

import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.bean.CustomLineInfo
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * 描述:定制班线售票路线适配器
 */

class CustomBusLIneAdapter(layoutResId:Int):BaseQuickAdapter<CustomLineInfo,BaseViewHolder>(layoutResId) {



    protected fun bindLine(helper:BaseViewHolder, item: CustomLineInfo){
        // Only "1" counts as up; any other value, null included, shows 下行.
        var upOrDown = if ("1" == item.upordown) "上行" else "下行"
        helper.setText(R.id.item_custom_linename,"线路："+item.lineName)
        helper.setText(R.id.item_custom_upordown, upOrDown)

        helper.setText(R.id.item_custom_price,"票价："+item.pay+"元")

        // Registers the map icon so that taps reach the adapter's child-click listener together
        // with this row's position.
        helper.addOnClickListener(R.id.item_custom_map)
    }

    override fun convert(helper: BaseViewHolder, item: CustomLineInfo) {
        bindLine(helper,item)
    }
}
