/*
 * Shows the nearby bus lines handed over in the launching intent as a list, one row per line with
 * its formatted name and nearest stop. `initData` reads the `lines` list and `location` point from
 * the intent, then sets up the RecyclerView with a vertical layout and a one-pixel divider. It
 * binds each row through `formatLines`. Tapping a row opens `LineDetailNewActivity` with that
 * line's id and name, the same `location`, and flag 1.
 */
package cn.com.syrabex.tripbus.ui.trip

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.com.syrabex.common.utils.OutdatedUtils
import cn.com.syrabex.common.utils.StringUtil
import cn.com.syrabex.common.widget.DividerDecoration
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.base.BaseActivity
import cn.com.syrabex.tripbus.bean.NearbyLine
import com.amap.api.maps2d.model.LatLng
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class NearbyLineActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_nearby_line
    }

    override fun initData(savedInstanceState: Bundle?) {
        // 初始化头部导航栏
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        initActionBar(toolbar, R.drawable.icon_black_back)
        // 设置标题
        setToolBarTitle(findViewById<AppCompatTextView>(R.id.toolbar_title), "附近线路")

        // Both extras are read once here; the list feeds the adapter directly and the location is
        // only forwarded unchanged to the detail screen on each click.
        val lines = intent.getParcelableArrayListExtra<NearbyLine>("lines")
        val location = intent.getParcelableExtra<LatLng>("location")

        // Configure the RecyclerView
        findViewById<RecyclerView>(R.id.baseRecycler).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            addItemDecoration(DividerDecoration(OutdatedUtils.getColor(context, R.color.border_color), 1))
        }

        // Configure the adapter
        val adapter = object : BaseQuickAdapter<NearbyLine, BaseViewHolder>(R.layout.item_nearby_line, lines) {

            override fun convert(helper: BaseViewHolder, item: NearbyLine) {
                helper.setText(R.id.item_name, formatLines(item.line_name))
                helper.setText(R.id.item_lastSite, "最近站点：" + item.lastSite)
            }
        }
        adapter.onItemClickListener = object :BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
                // The item is read back from the adapter by position, so the id and title sent
                // always match the tapped row.
                val line = adapter.getItem(position) as NearbyLine
                startActivity(Intent(mContext, LineDetailNewActivity::class.java)
                        .putExtra("location", location)
                        .putExtra("id", line.line_id)
                        .putExtra("title", line.line_name)
                        .putExtra("flag", 1))
            }
        }
        findViewById<RecyclerView>(R.id.baseRecycler).adapter = adapter
    }

    /**
     * Null or empty names give an empty string; a name that `StringUtil.isNumeric` accepts gets 路
     * appended, so such a name 12 shows as 12路, while any other name is shown unchanged.
     */
    private fun formatLines(lineName: String?): String {
        return if(TextUtils.isEmpty(lineName))"" else {
            StringBuilder().apply {
                val isNumber = StringUtil.isNumeric(lineName)
                append(lineName)
                if (isNumber) append("路")
            }.toString()
        }
    }
}
