/*
 * Lists search results as one title per row from SearchData items: type "0" shows the line name,
 * and any other type, including null, shows the site name.
 */
package cn.com.syrabex.tripbus.adapter

import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.bean.SearchData
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class ResultSearchAdapter(layoutResId: Int) : BaseQuickAdapter<Any, BaseViewHolder>(layoutResId) {
    override fun convert(holder: BaseViewHolder, item: Any) {
        // Items that are not SearchData throw a ClassCastException at this cast.
        bindSearchItem(holder, item as SearchData)
    }

    protected fun bindSearchItem(helper: BaseViewHolder, item: SearchData) {
        helper.setText(R.id.item_title, if (item.type == "0") item.lineName else item.siteName)
    }
}
