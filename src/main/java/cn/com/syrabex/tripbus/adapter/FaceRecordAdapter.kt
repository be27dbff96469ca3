/*
 * Binds one consumption record to each list row. The two-digit trade state becomes a Chinese
 * status label, the amount is shown with two decimals, the receiving time is passed through
 * DateUtils, and the line number gets a fixed prefix.
 */
package cn.com.syrabex.tripbus.adapter

import cn.com.syrabex.common.utils.time.DateUtils
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.model.ConsumptionResponse

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class FaceRecordAdapter(resId: Int) : BaseQuickAdapter<ConsumptionResponse, BaseViewHolder>(resId) {
    override fun convert(helper: BaseViewHolder, item: ConsumptionResponse) {
        // A null state is matched as an empty string, so it falls to the last label, as does any
        // code other than 00 to 03.
        val state = when (item.tradeState ?: "") {
            "00" -> "未扣款"
            "01" -> "扣款中"
            "02" -> "扣款成功"
            "03" -> "扣款失败"
            else -> "微信服务异常"
        }
        helper.setText(R.id.item_face_state, state)

        // For example, an amount of 3.5 is shown as "3.50".
        val amount = String.format("%.02f", item.amount)
        helper.setText(R.id.item_face_amount, amount)

        val time = DateUtils.getW3cTimeConvertString2Date(item.receivingUnitDate)
        helper.setText(R.id.item_face_time, time)

        val station = "乘车线路：${item.lineNo ?: ""}"
        helper.setText(R.id.item_face_station, station)
    }
}
