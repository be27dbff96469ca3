/*
 * Binds Order entries into rows showing contact, phone, trip type, usage window, origin,
 * destination and creation date. The order's state picks the action button: state "0" and state
 * "2" each show a labelled button. Any other state hides it. Both labels send the whole Order to
 * the same OnHandleClickListener callback, so the handler has to read item.state to tell the two
 * actions apart.
 */
package cn.com.syrabex.tripbus.adapter

import android.view.View
import android.widget.TextView
import cn.com.syrabex.common.utils.time.DateUtils
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.bean.Order
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import java.util.Date

class MyOrderAdapter(layoutResId: Int) : BaseQuickAdapter<Order, BaseViewHolder>(layoutResId) {
    private var onHandleClickListener: OnHandleClickListener? = null
    override fun convert(holder: BaseViewHolder, item: Order) {
        bindOrderItem(holder, item)
    }

    protected fun bindOrderItem(helper: BaseViewHolder, item: Order) {
        helper.setText(R.id.item_link_man, item.contact)
        helper.setText(R.id.item_link_phone, item.phone)

        // Both ends of the window are formatted without a year, so only month, day and time appear
        // on either side of the dash.
        val sdfStart = DateUtils.date2String(Date(item.startTime), "MM月dd日HH:mm")
        val sdfEnd = DateUtils.date2String(Date(item.endTime), "MM月dd日HH:mm")

        // Only isBack "2" gets the round-trip label; any other value, including null, gets the
        // single-trip label.
        helper.setText(R.id.item_is_back, if (item.isBack == "2") "双程" else "单程")
        helper.setText(R.id.item_using_time, "用车时间：" + sdfStart + "-" + sdfEnd)
        helper.setText(R.id.item_starting, "起点：" + item.origin)
        helper.setText(R.id.item_end, "终点：" + item.destination)

        helper.setText(R.id.item_time, "创建于" + DateUtils.date2String(Date(item.publishTime), "yyyy年MM月dd日"))

        val state = item.state
        val handle = helper.getView<TextView>(R.id.item_handle)

        when (state) {
            "0" -> {
                handle.visibility = View.VISIBLE
                handle.text = "取消订单"
                handle.setOnClickListener {
                    onHandleClickListener?.onHandleClick(item)
                }
            }
            "2" -> {
                handle.visibility = View.VISIBLE
                handle.text = "删除订单"
                handle.setOnClickListener {
                    onHandleClickListener?.onHandleClick(item)
                }
            }
            else -> {
                // INVISIBLE keeps the button's space so the row layout doesn't shift. Clearing the
                // listener stops a recycled row from firing a previous order's action.
                handle.visibility = View.INVISIBLE
                handle.setOnClickListener(null)
            }
        }
    }

    fun setOnHandleClickListener(listener: OnHandleClickListener) {
        this.onHandleClickListener = listener
    }

    interface OnHandleClickListener {
        fun onHandleClick(item: Order)
    }
}
