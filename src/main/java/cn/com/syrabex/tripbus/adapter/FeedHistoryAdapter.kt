/*
 * Binds feedback history rows. The title and content are copied in directly, and the reply state
 * sets both the text and the color of the state label from string and color resources.
 */
package cn.com.syrabex.tripbus.adapter

import android.widget.TextView

import cn.com.syrabex.common.utils.OutdatedUtils
import cn.com.syrabex.common.utils.StringUtil
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.bean.Feedback

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class FeedHistoryAdapter(layoutResId: Int) : BaseQuickAdapter<Feedback, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: Feedback) {
        // Both fields are set exactly as given, with no fallback for empty values.
        helper.setText(R.id.item_title, item.quesTitle)
        helper.setText(R.id.item_content, item.quesContent)
        // 0:未回复 1:已回复 2:已查看
        val tv = helper.getView<TextView>(R.id.item_state)
        // The state passes through StringUtil.doEmpty with "0" before it is matched. Any code
        // other than 0, 1 or 2 leaves the text and color of the state view as they were, so a
        // recycled row keeps whatever its previous item set.
        StringUtil.doEmpty(item.sState, "0")?.let {
            when (it) {
                "0" -> {
                    tv.text = mContext.getString(R.string.unanswered)
                    tv.setTextColor(OutdatedUtils.getColor(mContext, R.color.unanswered_color))
                }
                "1" -> {
                    tv.text = mContext.getString(R.string.replied)
                    tv.setTextColor(OutdatedUtils.getColor(mContext, R.color.replied_color))
                }
                "2" -> {
                    tv.text = mContext.getString(R.string.viewed)
                    tv.setTextColor(OutdatedUtils.getColor(mContext, R.color.gray_text))
                }
                else -> {
                    // do nothing...
                }
            }
        }
    }
}
