/*
 * Lets the user search transit lines and stops, keeps a per-city search history in the local
 * TAB_LINE_SEARCH table, and plans a trip to a chosen stop. One RecyclerView swaps between the
 * history adapter and the server results adapter. Tapping an entry in either calls choose, which
 * records it and then opens line details or shows the bus and walk plan fragments. currentPoint,
 * filled by the location callback, is the start point for plans. The two plan fragments are
 * created on the first stop choice and reused after that.
 */
package cn.com.syrabex.tripbus.ui.trip

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import cn.com.syrabex.common.utils.DialogHelper
import cn.com.syrabex.common.utils.JsonUtils
import cn.com.syrabex.common.utils.time.DateUtils
import cn.com.syrabex.tripbus.App
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.adapter.ResultSearchAdapter
import cn.com.syrabex.tripbus.adapter.SearchHistoryAdapter
import cn.com.syrabex.tripbus.base.BaseActivity
import cn.com.syrabex.tripbus.bean.SearchData
import cn.com.syrabex.tripbus.db.HiOpenHelper
import cn.com.syrabex.tripbus.http.HICallback
import cn.com.syrabex.tripbus.manager.database
import cn.com.syrabex.tripbus.ui.main.DismissDialogListener
import com.amap.api.location.AMapLocation
import com.amap.api.maps2d.model.LatLng
import com.amap.api.services.core.LatLonPoint
import kotlinx.android.synthetic.main.activity_public_travel.*
import org.jetbrains.anko.db.insert
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.parseOpt
import org.jetbrains.anko.db.select
import retrofit2.Call

/**
 * 公交出行：线路/站点搜索与历史记录，站点的公交/步行规划，附近站点入口
 */
class PublicTravelActivity : BaseActivity() {

    private lateinit var historyAdapter: SearchHistoryAdapter
    private lateinit var resultAdapter: ResultSearchAdapter
    /**
     * Last location fix. It stays null until onLocationSuccess runs, and stop planning is refused
     * while it is null.
     */
    private var currentPoint: LatLng? = null
    /**
     * Created together with walkPlan on the first stop choice and reused afterwards; null before
     * that.
     */
    private var busPlan: BusPlanFragment? = null
    private var walkPlan: WalkPlanFragment? = null

    override fun getLayoutId() = R.layout.activity_public_travel

    override fun initData(savedInstanceState: Bundle?) {
        initActionBar(include, R.drawable.icon_black_back)
        setToolBarTitle(toolbar_title, R.string.public_transportation)
        searchRecycler.layoutManager = LinearLayoutManager(context)
        historyAdapter = SearchHistoryAdapter(R.layout.item_search_history)
        resultAdapter = ResultSearchAdapter(R.layout.item_search_result)
        historyAdapter.setOnItemClickListener { adapter, _, position -> choose(adapter.getItem(position) as SearchData) }
        resultAdapter.setOnItemClickListener { adapter, _, position -> choose(adapter.getItem(position) as SearchData) }
        search_btn.setOnClickListener { search() }
        nearby.setOnClickListener { pushActivity(Intent(context, NearbyActivity::class.java)) }
        tab_bus.setOnClickListener { showPlan(true) }
        tab_walk.setOnClickListener { showPlan(false) }
        clear_history.setOnClickListener {
            DialogHelper.getConfirmDialog(context, "确定清除全部历史记录？", DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
                // Each listed entry is deleted by the same key saveSearch stores: lineId for type
                // "0" (a line), siteId otherwise. Only the entries listed for the current city are
                // visited.
                historyAdapter.data.forEach { deleteSearch(if (it.type == "0") it.lineId else it.siteId) }
                initData()
            }, DismissDialogListener).show()
        }
        initData()
        initLocation()
    }

    /** 本城市的搜索历史，最近的在前 */
    private fun initData() {
        // Rows are filtered by the stored city code, so switching city shows a different history.
        val list = database.use {
            select(HiOpenHelper.TAB_LINE_SEARCH).whereSimple("city = ?", App.get("city_code", ""))
                .parseList(SearchDataRowParser())
        }
        historyAdapter.setNewData(list.sortedByDescending { it.time })
        // The history adapter is reattached because search may have left the results adapter in
        // place.
        searchRecycler.adapter = historyAdapter
        // The clear button shows only when there is history to clear.
        showList(list.isNotEmpty())
    }

    private fun saveSearch(data: SearchData) {
        val cid = if (data.type == "0") data.lineId else data.siteId
        database.use {
            // An existing row for this id is removed first, so choosing it again moves the entry
            // to the top with a fresh time instead of adding a duplicate.
            select(HiOpenHelper.TAB_LINE_SEARCH).whereSimple("cid = ?", cid)
                .parseOpt(SearchDataRowParser())?.let { deleteSearch(cid) }
            insert(HiOpenHelper.TAB_LINE_SEARCH, "cid" to cid, "type" to data.type,
                "cname" to (if (data.type == "0") data.lineName else data.siteName), "lon" to data.lon, "lat" to data.lat,
                "time" to DateUtils.getCurrentDate(DateUtils.DEFAULT_PATTERN), "city" to App.get("city_code", ""))
        }
    }

    /**
     * Removes rows by id alone, whatever their city column holds, and returns the number of rows
     * deleted.
     */
    private fun deleteSearch(cid: String) = database.use(DeleteSearchHistory(cid))

    private fun search() {
        val keyword = search_edit.text.toString().trim()
        // A blank keyword returns to the history list instead of calling the server.
        if (keyword.isEmpty()) return initData()
        showProgressDialog("搜索中...")
        mService?.search(keyword, city = App.get("city_code", ""))?.enqueue(object : HICallback() {
            override fun onSuccess(call: Call<String>?, data: String?) {
                dismissProgressDialog()
                resultAdapter.setNewData(JsonUtils.parseList(data, SearchData::class.java) as List<Any>)
                searchRecycler.adapter = resultAdapter
                // Results hide the clear button, since it applies to history only.
                showList(false)
                if (resultAdapter.data.isEmpty()) showInfoToast("没有搜索到相关线路或站点！")
            }

            override fun onError(call: Call<String>?, code: Int, msg: String?) {
                dismissProgressDialog()
                msg?.let { showErrorToast(it) }
            }
        })
    }

    /** 线路打开线路详情，站点规划从当前位置到该站点的行程 */
    private fun choose(item: SearchData) {
        // Saved before branching, so lines are recorded, and so are stops that cannot be planned
        // for lack of a location.
        saveSearch(item)
        if (item.type == "0") {
            pushActivity(Intent(context, LineDetailNewActivity::class.java)
                .putExtra("location", currentPoint).putExtra("id", item.lineId).putExtra("title", item.lineName))
            return
        }
        val start = currentPoint ?: return showInfoToast("对不起，没有获取到当前坐标！")
        val startPoint = LatLonPoint(start.latitude, start.longitude)
        val endPoint = LatLonPoint(item.lat.toDouble(), item.lon.toDouble())
        searchRecycler.visibility = View.GONE
        clear_history.visibility = View.GONE
        plan_tabs.visibility = View.VISIBLE
        plan_container.visibility = View.VISIBLE
        // On the first stop choice both fragments go into one container with the walk plan hidden,
        // so the bus plan shows first. Later choices only hand them new points.
        if (busPlan == null) {
            busPlan = BusPlanFragment.newInstance(startPoint, endPoint = endPoint, endTitle = item.siteName)
            walkPlan = WalkPlanFragment.newInstance(startPoint, endPoint)
            supportFragmentManager.beginTransaction().add(R.id.plan_container, busPlan!!)
                .add(R.id.plan_container, walkPlan!!).hide(walkPlan!!).commit()
        } else {
            busPlan!!.setNewPoint(startPoint, "我的位置", endPoint, item.siteName)
            walkPlan!!.setNewPoint(startPoint, endPoint)
        }
    }

    private fun showPlan(bus: Boolean) {
        // Shows one plan and hides the other; both fragments must already exist.
        supportFragmentManager.beginTransaction().show(if (bus) busPlan!! else walkPlan!!)
            .hide(if (bus) walkPlan!! else busPlan!!).commit()
    }

    private fun showList(history: Boolean) {
        searchRecycler.visibility = View.VISIBLE
        clear_history.visibility = if (history) View.VISIBLE else View.GONE
        plan_tabs.visibility = View.GONE
        plan_container.visibility = View.GONE
    }

    override fun onLocationSuccess(location: AMapLocation) {
        // Each new fix replaces the start point used by the next choice; plans already open are
        // not updated.
        currentPoint = LatLng(location.latitude, location.longitude)
    }
}
