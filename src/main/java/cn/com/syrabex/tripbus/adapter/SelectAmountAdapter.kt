/*
 * Shows top-up amounts in whole yuan, each with the amount actually payable below it.
 * setCurrentPosition marks one row as selected, and setDiscountMoney supplies the discount rule;
 * both redraw all rows. Only the selected row applies the discount and its highlight colours.
 * Every other row shows the payable amount equal to its face amount.
 */
package cn.com.syrabex.tripbus.adapter

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import cn.com.syrabex.common.utils.Arith
import cn.com.syrabex.common.utils.OutdatedUtils
import cn.com.syrabex.tripbus.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * Description: 金额选择的BaseQuickAdapter
 */
class SelectAmountAdapter(resId: Int) : BaseQuickAdapter<Int, BaseViewHolder>(resId) {

    /**
     * Data index of the selected row; -1 selects nothing, because indices start at 0.
     */
    private var mCurrentPosition = -1

    // -1：未设置优惠，实付按原金额显示
    private var type = -1

    /**
     * Amount subtracted from the selected item when a discount applies.
     */
    private var money: Double = 0.0

    /**
     * Threshold used only when type is neither -1 nor 0: items below it pay full price.
     */
    private var discount: Double = 0.0

    override fun convert(helper: BaseViewHolder, item: Int) {
        bindAmountItem(helper, item)
    }

    protected fun bindAmountItem(helper: BaseViewHolder, item: Int) {
        // Layout position minus the header count gives the data index.
        val currentPosition = helper.layoutPosition - headerLayoutCount
        val ll = helper.getView<LinearLayoutCompat>(R.id.pass_item_container)
        val amount = helper.getView<AppCompatTextView>(R.id.pass_item_amount)
        val actualAmount = helper.getView<AppCompatTextView>(R.id.pass_item_amount_text)
        // For example, item 50 shows "50元".
        amount.text = String.format("%d" + "元", item)
        if (mCurrentPosition == currentPosition) {
            ll.setBackgroundResource(R.drawable.pass_shape_amount_selected)
            amount.setTextColor(
                OutdatedUtils.getColor(
                    mContext,
                    R.color.colorPrimary
                )
            )
            actualAmount.setTextColor(
                OutdatedUtils.getColor(
                    mContext,
                    R.color.blue_text
                )
            )
            // With type 0, money is always subtracted, and any result at or below 0 becomes 0.01.
            // For example, item 10 with money 3 pays 7, and item 2 with money 5 pays 0.01.
            if (type != -1) {
                if (type == 0) {
                    if (Arith.round(item - money, 2) <= 0) {
                        actualAmount.text = "实付：0.01元"
                    } else {
                        actualAmount.text =
                            "实付：" + Arith.round(item - money, 2) + "元"
                    }
                } else {
                    // For any other type, discount 20 and money 5 make item 10 pay the full 10 and
                    // item 30 pay 25.
                    if (item < discount) {
                        actualAmount.text = String.format("实付：%d" + "元", item)
                    } else {
                        if (Arith.round(item - money, 2) <= 0) {
                            actualAmount.text = "实付：0.01元"
                        } else {
                            actualAmount.text =
                                "实付：" + Arith.round(item - money, 2) + "元"
                        }
                    }
                }
            } else {
                // With no discount set, the selected row pays the face amount.
                actualAmount.text =
                    "实付：" + String.format("%d" + "元", item)
            }
        } else {
            // Unselected rows reset the background, colours and text, because views are recycled.
            ll.setBackgroundResource(R.drawable.pass_shape_amount_unselect)
            amount.setTextColor(
                OutdatedUtils.getColor(
                    mContext,
                    R.color.base_text
                )
            )
            actualAmount.setTextColor(
                OutdatedUtils.getColor(
                    mContext,
                    R.color.gray_text
                )
            )
            actualAmount.text = String.format("实付：%d" + "元", item)
        }
    }

    fun setCurrentPosition(currentPosition: Int) {
        mCurrentPosition = currentPosition
        notifyDataSetChanged()
    }

    /**
     * All three values are read only when binding the selected row.
     */
    fun setDiscountMoney(type: Int, money: Double, discount: Double) {
        this.type = type
        this.money = money
        this.discount = discount
        notifyDataSetChanged()
    }
}
