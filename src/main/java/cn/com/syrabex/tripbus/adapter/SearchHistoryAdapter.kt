/*
 * Shows search-history rows: the title is the line name or the site name, chosen by the entry's
 * type, followed by its time when one is stored.
 */
package cn.com.syrabex.tripbus.adapter

import cn.com.syrabex.common.utils.StringUtil
import cn.com.syrabex.common.utils.time.DateUtils
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.bean.SearchData
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * Description: 站点搜索的BaseQuickAdapter
 */
class SearchHistoryAdapter(layoutResId: Int) :
    BaseQuickAdapter<SearchData, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: SearchData) {
        bindSearchHistoryItem(helper, item)
    }

    /**
     * 设置子布局的文本信息
     */
    protected fun bindSearchHistoryItem(helper: BaseViewHolder, item: SearchData) {
        helper.setText(
            R.id.item_title,
            if (item.type == "0") {
                item.lineName
            } else {
                item.siteName
            }
        )
        val itemTime = item.time
        // A blank time is skipped; otherwise the string is parsed and then reformatted by
        // DateUtils.
        if (!StringUtil.isBland(itemTime)) {
            helper.setText(R.id.item_time, DateUtils.date2String(DateUtils.string2Date(itemTime)))
        }
    }
}
