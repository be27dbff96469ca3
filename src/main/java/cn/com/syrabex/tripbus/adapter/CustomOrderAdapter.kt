/*
 * Binds custom-line order rows. The order state becomes a label and decides the action button's
 * text, color and enabled flag. The action button goes through the library's child-click listener,
 * so the host handles refund, cancel or delete by position. Taps on the driver phone line go
 * instead to the OnTelPhoneClick given by setOnTelPhoneClick; without that listener they do
 * nothing.
 */
package cn.com.syrabex.tripbus.adapter

import android.view.View
import android.widget.TextView
import cn.com.syrabex.common.utils.time.DateUtils
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.bean.CustomOrderInfo
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * 描述:定制班线订单列表适配器
 */
class CustomOrderAdapter(layId:Int):BaseQuickAdapter<CustomOrderInfo,BaseViewHolder>(layId) {

    /**
     * Null until setOnTelPhoneClick is called; read at tap time, not at bind time.
     */
    private var onTelPhoneClick: OnTelPhoneClick? = null

    //0表示未付款；1表示已付款；2表示已完成；3表示退款，4已经删除的订单，7是已取消
    private fun getStateInfo(state: String): String {
        // Both "1" and "5" read 待使用 here, although the button tells them apart; unknown codes fall
        // back to 待处理, the same as "0".
        return when (state) {
            "0" -> "待处理"
            "1", "5" -> "待使用"
            "2" -> "已完成"
            "3" -> "已退款"
            "4" -> "已删除"
            "6" -> "退款中"
            "7" -> "已取消"
            else -> "待处理"
        }
    }

    protected fun bindOrder(helper: BaseViewHolder, item: CustomOrderInfo){
        //班车种类
        helper.setText(R.id.item_cmo_type, item.busType + "座商务")
        //班车状态
        helper.setText(R.id.item_cmo_state, getStateInfo(item.state))
        //出发地
        helper.setText(R.id.item_cmo_start, item.origin)
        //出发时间
        helper.setText(R.id.item_cmo_time, DateUtils.millis2String(item.publishTime.toLong(), "HH:mm"))
        //目的地
        helper.setText(R.id.item_cmo_end, item.destination)
        //日期
        helper.setText(R.id.item_cmo_date, DateUtils.millis2String(item.publishTime.toLong(), "yyyy-MM-dd"))
        // Shows the first four characters of lineId in upper case, e.g. abcd1234 gives ABCD.
        helper.setText(R.id.item_cmo_order, item.lineId.substring(0, 4).toUpperCase())
        //乘客姓名
        helper.setText(R.id.item_cmo_passenger_name,item.contact)
        // A null orderId gives null text through the safe calls; otherwise the first twelve
        // characters are shown in upper case.
        helper.setText(R.id.item_cmo_orderNum, item.orderId?.substring(0, 12)?.toUpperCase())

        helper.setText(R.id.item_cmo_sum, "￥" + item.totalPay)

        helper.setText(R.id.item_cmo_driver,"司机联系方式："+item.ownerPhone)

        val btn = helper.getView<TextView>(R.id.item_cmo_btn)
        val driver = helper.getView<TextView>(R.id.item_cmo_driver)

        //按订单状态设置操作按钮
        if (item.state == "0" || item.state == "1" || item.state == "5" || item.state == "7") {
            // State 1 gets an enabled refund button, 5 a disabled gray refund-failed button, 7
            // delete, and 0 cancel.
            var btnText = ""
            if (item.state == "1") {
                //退票只退待使用
                btn.isEnabled = true
                btn.setTextColor(mContext.resources.getColor(R.color.del_btn))
                btnText = "退款"
            } else if (item.state == "5") {
                btn.isEnabled = false
                btn.setTextColor(mContext.resources.getColor(R.color.gray_text))
                btnText = "退款失败"
            } else {
                btn.isEnabled = true
                if (item.state == "7") {
                    btn.setTextColor(mContext.resources.getColor(R.color.del_btn))
                    btnText = "删除"
                } else {
                    btn.setTextColor(mContext.resources.getColor(R.color.del_btn))
                    btnText = "取消"
                }
            }
            helper.setText(R.id.item_cmo_btn,btnText)
            helper.setVisible(R.id.item_cmo_btn,true)
        } else {
            // Other states hide the button but still reset the enabled flag and color, because a
            // recycled view may carry the disabled gray left by a state 5 row.
            btn.isEnabled = true
            btn.setTextColor(mContext.resources.getColor(R.color.del_btn))
            helper.setVisible(R.id.item_cmo_btn,false)

        }
        helper.addOnClickListener(R.id.item_cmo_btn)
        // A new listener is set on each bind so it captures this row's item; a null ownerPhone or
        // a missing listener makes the tap do nothing.
        driver.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                item.ownerPhone?.let { onTelPhoneClick?.onMakeTel(it) }
            }

        })
    }

    override fun convert(helper: BaseViewHolder, item: CustomOrderInfo) {
        bindOrder(helper,item)
    }

    //拨打电话的接口
    interface OnTelPhoneClick {
        fun onMakeTel(phone: String)
    }

    fun setOnTelPhoneClick(onTelPhoneClick: OnTelPhoneClick) {
        this.onTelPhoneClick = onTelPhoneClick
    }
}
