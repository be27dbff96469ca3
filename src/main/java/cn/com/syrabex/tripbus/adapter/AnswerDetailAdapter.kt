/*
 * Fills one row per Answer: convert delegates to bindAnswer, which writes the content and the
 * author's name, plus createTime read as epoch milliseconds through Date and formatted by
 * DateUtils.
 */
package cn.com.syrabex.tripbus.adapter

import cn.com.syrabex.common.utils.time.DateUtils
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.bean.Answer

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import java.util.Date

class AnswerDetailAdapter(layoutResId: Int) : BaseQuickAdapter<Answer, BaseViewHolder>(layoutResId) {

    override fun convert(holder: BaseViewHolder, item: Answer) {
        bindAnswer(holder, item)
    }

    protected fun bindAnswer(helper: BaseViewHolder, item: Answer) {
        helper.setText(R.id.item_content, item.answerContent)
        helper.setText(R.id.item_time, DateUtils.date2String(Date(item.createTime)))
        helper.setText(R.id.item_name, item.username)
    }
}
