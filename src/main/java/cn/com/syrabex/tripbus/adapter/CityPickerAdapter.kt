/*
 * Shows each Company's county name and falls back to the city name only when countyName is null;
 * an empty county name is shown as it is, leaving the row blank.
 */
package cn.com.syrabex.tripbus.adapter

import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.bean.Company

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class CityPickerAdapter(layoutResId: Int) : BaseQuickAdapter<Company, BaseViewHolder>(layoutResId) {

    override fun convert(holder: BaseViewHolder, item: Company) {
        bindCompany(holder, item)
    }

    protected fun bindCompany(helper: BaseViewHolder, item: Company) {
        val countyName = item.countyName
        helper.setText(R.id.item_name, countyName ?: item.cityName)
    }
}
