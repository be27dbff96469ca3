/*
 * Binds each Ask to a list row: convert passes the holder and item to bindAsk, which writes the
 * title, content, formatted creation time and view count, then styles a status label from the
 * item's state.
 */
package cn.com.syrabex.tripbus.adapter

import android.view.View
import android.widget.TextView

import cn.com.syrabex.common.utils.OutdatedUtils
import cn.com.syrabex.common.utils.time.DateUtils
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.bean.Ask

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import java.util.Date

class AnswerAdapter(layoutResId: Int) : BaseQuickAdapter<Ask, BaseViewHolder>(layoutResId) {

    override fun convert(holder: BaseViewHolder, item: Ask) {
        bindAsk(holder, item)
    }

    protected fun bindAsk(helper: BaseViewHolder, item: Ask) {
        helper.setText(R.id.item_title, item.askTitle)
        helper.setText(R.id.item_content, item.askContent)
        // createTime goes into Date(Long), so it is epoch milliseconds before DateUtils formats
        // it.
        helper.setText(R.id.item_time, DateUtils.date2String(Date(item.createTime)))
        helper.setText(R.id.item_look, item.lookNum)
        val view = helper.getView<TextView>(R.id.item_state)
        // State "0" shows a gray under-review label, "1" a rejected label and "2" an approved one;
        // any other value, null included, hides the label. Each branch sets visibility because
        // rows are recycled, and a row hidden earlier must be shown again.
        when (item.state) {
            "0" -> {
                view.setTextColor(OutdatedUtils.getColor(mContext, R.color.gray_text))
                view.visibility = View.VISIBLE
                view.text = "审核中"
            }
            "1" -> {
                view.visibility = View.VISIBLE
                view.setTextColor(OutdatedUtils.getColor(mContext, R.color.unanswered_color))
                view.text = "审核未通过"
            }
            "2" -> {
                view.visibility = View.VISIBLE
                view.setTextColor(OutdatedUtils.getColor(mContext, R.color.replied_color))
                view.text = "已审核"
            }
            else -> view.visibility = View.GONE
        }
    }
}
