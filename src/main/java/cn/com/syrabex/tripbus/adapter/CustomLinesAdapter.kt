/*
 * Lists the departures of one custom line. Per-row fields such as code/time, bus type, remaining
 * seats, duration and date come from each CustomBusLinesInfo. Start site, end site and price are
 * shared by every row and come from setFixedData. setFixedData only stores the values, so the
 * caller should set them before the list is bound; rows already on screen keep their old text
 * until they are bound again.
 */
package cn.com.syrabex.tripbus.adapter

import cn.com.syrabex.common.utils.time.DateUtils
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.bean.CustomBusLinesInfo
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * 描述:定制班线列表适配器
 */
class CustomLinesAdapter(layoutResId:Int):BaseQuickAdapter<CustomBusLinesInfo,BaseViewHolder>(layoutResId) {

    /**
     * Shared row text, replaced only by setFixedData and read on every bind.
     */
    private var startSite: String = ""
    private var endSite: String = ""
    private var price: String = ""

    override fun convert(helper: BaseViewHolder, item: CustomBusLinesInfo) {
        bindLines(helper,item)
    }

    /**
     * beginTime is treated as epoch milliseconds and shown as month-day; price gets a ￥ prefix and
     * remainSites is wrapped as 余N座, e.g. 3 gives 余3座.
     */
    protected fun bindLines(helper: BaseViewHolder, item: CustomBusLinesInfo){
        //线路代码、发车时间
        helper.setText(R.id.item_cl_time, item.code_time.toString())
        //起始站、终点站
        helper.setText(R.id.item_cl_start, startSite)
        helper.setText(R.id.item_cl_end, endSite)
        //线路型号
        helper.setText(R.id.item_cl_type, item.busType + "座商务车")
        //金额
        helper.setText(R.id.item_cl_price, "￥"+price)
        //剩余座位
        helper.setText(R.id.item_cl_residue, "余" + item.remainSites + "座")
        //营运时间
        helper.setText(R.id.item_cl_frequency,"约" + item.shiftTime + " 小时")
        //发车日期
        helper.setText(R.id.item_cl_date, DateUtils.millis2String(item.beginTime, "MM-dd"))

    }


    /**
     * 固定数据的显示
     */
    fun setFixedData(startSite: String, endSite: String, price: String) {
        this.startSite = startSite
        this.endSite = endSite
        this.price = price
    }
}
