/*
 * Shows one row per BankCardResponse with the bank name, the card type name and a masked card
 * number; convert delegates to bindBankCard.
 */
package cn.com.syrabex.tripbus.adapter

import cn.com.syrabex.common.utils.RegexUtils
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.model.BankCardResponse

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class BankCardAdapter(resId: Int) : BaseQuickAdapter<BankCardResponse, BaseViewHolder>(resId) {

    override fun convert(holder: BaseViewHolder, item: BankCardResponse) {
        bindBankCard(holder, item)
    }

    protected fun bindBankCard(helper: BaseViewHolder, item: BankCardResponse) {
        val bankName = item.bankName ?: ""
        // A null bankName becomes empty. Any name containing 中行 or 中国银行 is shown as 中国银行, so
        // 中国银行北京分行 displays as 中国银行.
        if (bankName.isNotEmpty() && (bankName.contains("中行") || bankName.contains("中国银行"))) {
            helper.setText(R.id.item_bank_name, "中国银行")
        } else {
            helper.setText(R.id.item_bank_name, bankName)
        }
        helper.setText(R.id.item_card_type, item.name)
        // RegexUtils.bankCardHide masks the full card number before it reaches the view.
        helper.setText(R.id.item_card_num, RegexUtils.bankCardHide(item.cardNo))
    }
}
