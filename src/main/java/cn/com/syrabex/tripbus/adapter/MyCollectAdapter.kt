/*
 * Fills saved-stop rows from CollectSite items with the stop name, the line name and a heading
 * line built from lastSiteName; any item that is not a CollectSite fails the cast in convert.
 */
package cn.com.syrabex.tripbus.adapter

import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.bean.CollectSite
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class MyCollectAdapter(layoutResId: Int) : BaseQuickAdapter<Any, BaseViewHolder>(layoutResId) {

    override fun convert(holder: BaseViewHolder, item: Any) {
        bindCollectItem(holder, item as CollectSite)
    }

    protected fun bindCollectItem(helper: BaseViewHolder, item: CollectSite) {
        helper.setText(R.id.item_site_name, item.siteName)
        helper.setText(R.id.item_line_name, item.lineName)
        // %s inserts lastSiteName as given, so a null shows as the text "null".
        helper.setText(R.id.item_upordown, String.format("开往：%s", item.lastSiteName))
    }
}
