/*
 * Shows recharge history as a grouped list with two view types: header rows carrying a period
 * label and its income, and data rows for single recharges. Both types are RechargeBillInfo, and
 * the holder's view type decides which fields are read. Data rows take a status text and amount
 * colour from rechargeResponse.status and show a discount line only for a non-zero discount.
 * Amount and balance are formatted to two decimals. The attach overrides make header rows span the
 * full width.
 */
package cn.com.syrabex.tripbus.adapter

import android.text.TextUtils
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.com.syrabex.common.utils.OutdatedUtils
import cn.com.syrabex.common.utils.time.DateUtils
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.bean.RechargeBillInfo
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.extend.utils.FullSpanUtil

class RechargeRecordAdapter(data: List<MultiItemEntity>) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    /**
     * Registers one layout per item type. Only TYPE_HEADER and TYPE_DATA have layouts here.
     */
    init {
        addItemType(RechargeBillInfo.TYPE_HEADER, R.layout.pass_header_record)
        addItemType(RechargeBillInfo.TYPE_DATA, R.layout.item_recharge_record)
    }

    override fun convert(holder: BaseViewHolder, item: MultiItemEntity) {
        // Header and data items alike must be RechargeBillInfo, or this cast throws.
        bindRechargeItem(holder, item as RechargeBillInfo)
    }

    protected fun bindRechargeItem(helper: BaseViewHolder, item: RechargeBillInfo) {
        // The view type comes from the item's itemType, so switching on the holder's type picks
        // the matching field set.
        when (helper.itemViewType) {
            RechargeBillInfo.TYPE_HEADER -> {
                helper.setText(R.id.header_date, item.billHeaderTime)
                helper.setText(R.id.header_amount, item.income)
            }
            RechargeBillInfo.TYPE_DATA -> {
                val rechargeAmount = helper.getView<TextView>(R.id.item_recharge_amount)
                val state: String
                // Status "1" is success in the base text colour. "3" is unpaid, and any other
                // value, including null, counts as failed; both of those use grey.
                if (item.rechargeResponse.status == "1") {
                    state = "充值成功"
                    rechargeAmount.setTextColor(OutdatedUtils.getColor(mContext, R.color.base_text))
                } else if (item.rechargeResponse.status == "3") {
                    state = "未支付"
                    rechargeAmount.setTextColor(OutdatedUtils.getColor(mContext, R.color.gray_text))
                } else {
                    state = "充值失败"
                    rechargeAmount.setTextColor(OutdatedUtils.getColor(mContext, R.color.gray_text))
                }
                // Null, empty, "0", "0.0" and "0.00" all count as no discount and hide the row;
                // any other value is shown after a minus and currency sign.
                if (item.rechargeResponse.discountMony != null && !TextUtils.isEmpty(item.rechargeResponse.discountMony)
                        && item.rechargeResponse.discountMony != "0"
                        && item.rechargeResponse.discountMony != "0.0"
                        && item.rechargeResponse.discountMony != "0.00") {
                    // With this holder, passing true shows the view and false hides it, matching
                    // the text set right after.
                    helper.setGone(R.id.item_discount_redpackage, true)
                    helper.setText(R.id.item_discount_redpackage, "优惠抵扣：-￥" + item.rechargeResponse.discountMony)
                } else {
                    helper.setGone(R.id.item_discount_redpackage, false)
                }
                helper.setText(R.id.item_recharge_state, state)
                helper.setText(R.id.item_recharge_time, DateUtils.getW3cTimeConvertString2Date(item.rechargeResponse.createDate))
                // Two-decimal formatting turns an amount of 12.5 into "+12.50"; the balance below
                // is formatted the same way after its label.
                rechargeAmount.text = String.format("+%.2f", item.rechargeResponse.amount)
                helper.setText(R.id.item_recharge_balance, String.format("余额：%.02f", item.rechargeResponse.balance))
            }
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        //解决GridLayoutManager下HeaderView不占满一行问题
        FullSpanUtil.onAttachedToRecyclerView(recyclerView, this, RechargeBillInfo.TYPE_HEADER)
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        //解决瀑布流下HeaderView不占满一行问题
        FullSpanUtil.onViewAttachedToWindow(holder, this, RechargeBillInfo.TYPE_HEADER)
    }
}
