/*
 * Lists ride records under header rows, in the same way as the bill list. Header rows show a label
 * and a record count. Record rows show the ride time, the line name and a get-off button. convert
 * sends each RideRecordBean to bindRideRecordItem, which branches on the item type registered in
 * init. Both the button and the whole record row register child clicks, so the host decides what
 * each tap does.
 */
package cn.com.syrabex.tripbus.adapter

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.com.syrabex.common.utils.time.DateUtils
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.bean.RideRecordBean
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.extend.utils.FullSpanUtil

// 乘车记录的Adapter
class RideRecordInfoAdapter(data: List<RideRecordBean>) :
    BaseMultiItemQuickAdapter<RideRecordBean, BaseViewHolder>(data) {

    companion object {
        const val RECORD_DETAILS = 1 // 交易流水的Type类型
        const val RIDE_RECORD_INFO = 2 // 乘车记录的Type类型
    }

    init {
        addItemType(RECORD_DETAILS, R.layout.pass_header_record)
        addItemType(RIDE_RECORD_INFO, R.layout.item_ride_record_info)
    }

    /**
     * 绑定子布局
     */
    protected fun bindRideRecordItem(helper: BaseViewHolder, item: RideRecordBean) {
        // Fetched for every row, but only written for header rows.
        val header = helper.getView<TextView>(R.id.header_amount)
        when (helper.itemViewType) {
            RECORD_DETAILS -> {
                helper.setText(R.id.header_date, item.billHeaderTime)
                // income is used here as the number of records, not as money.
                header.text = "总共有${item.income}条记录"
            }
            RIDE_RECORD_INFO -> {
                // createTime is read as milliseconds and formatted by DateUtils.millis2String.
                helper.setText(
                    R.id.item_ride_time,
                    DateUtils.millis2String(item.rideRecord.createTime)
                )
                helper.setText(
                    R.id.item_ride_line_name,
                    "乘车线路：${item.rideRecord.lineName}"
                )
                helper.addOnClickListener(R.id.item_btn_up_down_bus)
                helper.addOnClickListener(R.id.item_ride_record_r)
                val btnUpdDownBus = helper.getView<TextView>(R.id.item_btn_up_down_bus)
                // Both branches set the text and the enabled state, so a recycled button never
                // keeps the previous row's state. Only state "0" leaves the button tappable, and
                // any other value shows the ride as finished and disables the button, so its click
                // listener is not triggered.
                if (item.rideRecord.state.equals("0")) {
                    btnUpdDownBus.text = "下车"
                    btnUpdDownBus.isEnabled = true
                } else {
                    btnUpdDownBus.text = "已下车"
                    btnUpdDownBus.isEnabled = false
                }

            }
        }
    }

    override fun convert(holder: BaseViewHolder, item: RideRecordBean) {
        bindRideRecordItem(holder, item)
    }


    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Header rows take the full width, and ride rows keep one column.
        FullSpanUtil.onAttachedToRecyclerView(recyclerView, this, RECORD_DETAILS)
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        FullSpanUtil.onViewAttachedToWindow(holder, this, RECORD_DETAILS)
    }
}
