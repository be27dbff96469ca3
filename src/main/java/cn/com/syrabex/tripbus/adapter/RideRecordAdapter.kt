/*
 * Shows ride bills in a two-type list made of month header rows with a total, each followed by
 * face-payment rows. init ties each type key to a layout, and convert sends every BillInfo to
 * bindBillItem, which fills the row according to its item type. The attach overrides make header
 * rows span the full width under a spanned layout manager. Face rows register a child click on
 * details_item_r, so the host's child-click listener decides what a tap does.
 */
package cn.com.syrabex.tripbus.adapter

import androidx.recyclerview.widget.RecyclerView
import cn.com.syrabex.common.utils.time.DateUtils
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.bean.BillInfo
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.extend.utils.FullSpanUtil

// 乘车记录的Adapter
class RideRecordAdapter(data: List<BillInfo>) :
    BaseMultiItemQuickAdapter<BillInfo, BaseViewHolder>(data) {

    /**
     * Item-type keys given to addItemType; a BillInfo must report one of these for bindBillItem to
     * fill its row.
     */
    companion object {
        const val BILL_DETAILS = 1 // 交易流水的Type类型
        const val FACE_RECORD = 2 // 刷脸记录的Type类型
    }

    init {
        addItemType(BILL_DETAILS, R.layout.pass_header_record)
        addItemType(FACE_RECORD, R.layout.item_face_record)
    }

    /**
     * 绑定子布局
     */
    protected fun bindBillItem(helper: BaseViewHolder, item: BillInfo) {
        when (helper.itemViewType) {
            BILL_DETAILS -> {
                // Text before the first "-" becomes the year and the next part the month, so
                // billHeaderTime needs at least one "-". For example, "Y-M-D" shows only Y年M月.
                val split = item.billHeaderTime.split("-")
                helper.setText(R.id.header_date, "${split[0]}年${split[1]}月")
                helper.setText(R.id.header_amount, item.income)
            }
            FACE_RECORD -> {
                // A null tradeState becomes "" and, like any code other than "00" to "03", falls
                // to the service-error text.
                helper.setText(
                    R.id.item_face_state,
                    when (item.faceConsumption.tradeState ?: "") {
                        "00" -> "未扣款"
                        "01" -> "扣款中"
                        "02" -> "扣款成功"
                        "03" -> "扣款失败"
                        else -> "微信服务异常"
                    }
                )
                // The amount is shown as a negative figure with two decimals, so 2.5 becomes
                // "-2.50".
                helper.setText(
                    R.id.item_face_amount,
                    String.format(
                        "-%.02f",
                        item.faceConsumption.amount

                    )
                )
                // receivingUnitDate is passed through DateUtils before display, so the raw value
                // is never shown.
                val time = DateUtils.getW3cTimeConvertString2Date(
                    item.faceConsumption.receivingUnitDate
                )
                helper.setText(
                    R.id.item_face_time,
                    time
                )
                val station = "乘车线路：" + item.faceConsumption.lineNo
                helper.setText(R.id.item_face_station, station)
                // The tap is not handled here; it reaches the host through the adapter's
                // child-click listener.
                helper.addOnClickListener(R.id.details_item_r)
            }
        }
    }

    override fun convert(holder: BaseViewHolder, item: BillInfo) {
        bindBillItem(holder, item)
    }


    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Only BILL_DETAILS rows are given full span, and face rows keep a single column.
        FullSpanUtil.onAttachedToRecyclerView(recyclerView, this, BILL_DETAILS)
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        FullSpanUtil.onViewAttachedToWindow(holder, this, BILL_DETAILS)
    }
}
