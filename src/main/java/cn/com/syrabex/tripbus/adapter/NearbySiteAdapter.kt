/*
 * Binds NearbySite items into a list of nearby stops. Each row shows the stop name with a
 * direction suffix, the distance with a unit, and its lines as formatted by
 * NearbyActivity.formatLines. Only the first data row shows the item_nearby_site view.
 */
package cn.com.syrabex.tripbus.adapter

import android.view.View
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.bean.NearbySite
import cn.com.syrabex.tripbus.ui.trip.NearbyActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class NearbySiteAdapter(layoutResId: Int) : BaseQuickAdapter<Any, BaseViewHolder>(layoutResId) {

    override fun convert(holder: BaseViewHolder, item: Any) {
        bindNearbySiteItem(holder, item as NearbySite)
    }

    protected fun bindNearbySiteItem(helper: BaseViewHolder, item: NearbySite) {
        // Subtracting headerLayoutCount makes pos 0 the first data row even when header views sit
        // above it.
        val pos: Int = helper.layoutPosition - headerLayoutCount
        val siteView = helper.getView<View>(R.id.item_nearby_site)
        if (pos == 0) {
            siteView.visibility = View.VISIBLE
        } else {
            siteView.visibility = View.GONE
        }
        val titleBuilder = StringBuilder()
        // With no lines, or with the first line's upordown equal to "1", the up suffix is used;
        // any other first-line value gives the down suffix.
        if (item.lines.size == 0 || item.lines[0].upordown == "1") {
            titleBuilder.append(item.site_name).append("(上行)")
        } else {
            titleBuilder.append(item.site_name).append("(下行)")
        }
        helper.setText(R.id.item_title, titleBuilder.toString())
        val distance = item.distance
        val distence: String
        // The kilometre unit is used only when distance/1000 exceeds 1. For example, 2500 passes
        // and shows distance/1000, while 800 fails and shows 800 with the metre unit.
        if (distance / 1000 > 1) {
            helper.setText(R.id.item_meter, "千米")
            distence = (distance / 1000).toString()
        } else {
            helper.setText(R.id.item_meter, "米")
            distence = distance.toString()
        }
        helper.setText(R.id.item_distance, distence)
        helper.setText(R.id.item_line, NearbyActivity.formatLines(item.lines))
    }
}
