/*
 * Lists PoiItems with exactly one checked row, and the first row starts checked. setSelectPosition
 * moves the check and redraws every row.
 */
package cn.com.syrabex.tripbus.adapter

import android.widget.CheckBox
import cn.com.syrabex.tripbus.R
import com.amap.api.services.core.PoiItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * Description: 位置选择的BaseQuickAdapter
 */
class SelectLocationAdapter(layoutResId: Int) :
    BaseQuickAdapter<PoiItem, BaseViewHolder>(layoutResId) {

    /**
     * Data index of the checked row, starting at 0.
     */
    private var mSelectPosition = 0

    override fun convert(helper: BaseViewHolder, item: PoiItem) {
        bindLocationItem(helper, item)
    }

    /**
     * 设置子布局的文本信息
     */
    protected fun bindLocationItem(helper: BaseViewHolder, item: PoiItem) {
        // Subtracting the header count keeps the index aligned with mSelectPosition when headers
        // exist.
        val index = helper.layoutPosition - headerLayoutCount
        val checkBox = helper.getView<CheckBox>(R.id.checkBox)
        // Set on every bind, true or false, so recycled check boxes never keep an old state.
        checkBox.isChecked = index == mSelectPosition
        helper.setText(R.id.tv_title, item.title)
        // Joins provinceName, cityName, adName and snippet with no separators.
        helper.setText(
            R.id.tv_message,
            "${item.provinceName}${item.cityName}${item.adName}${item.snippet}"
        )
    }


    fun setSelectPosition(position: Int) {
        mSelectPosition = position
        notifyDataSetChanged()
    }
}
