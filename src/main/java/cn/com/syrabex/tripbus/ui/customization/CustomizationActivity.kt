/*
 * Custom passenger-bus screen: it lists lines from a search, from nearby lines or from local
 * history, through the presenter behind CustomizationContract. initData creates the presenter,
 * starts it and asks for a location. A location fix stores the point and requests nearby lines.
 * Tapping a line opens a popup for travel date and passenger count; confirming saves the line to
 * history, stores date and count in fields and asks the presenter for the line details, and
 * toCustomLine later passes those fields on.
 */
package cn.com.syrabex.tripbus.ui.customization

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import cn.com.syrabex.common.utils.DialogHelper
import cn.com.syrabex.common.utils.time.DateUtils
import cn.com.syrabex.tripbus.App
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.adapter.CustomBusLIneAdapter
import cn.com.syrabex.tripbus.base.BaseActivity
import cn.com.syrabex.tripbus.bean.CustomLineInfo
import cn.com.syrabex.tripbus.manager.database
import cn.com.syrabex.tripbus.ui.custommap.CustomMapActivity
import cn.com.syrabex.tripbus.ui.custommyorder.CustomMyOrderActivity
import cn.com.syrabex.tripbus.ui.customlines.CustomLinesActivity
import cn.com.syrabex.tripbus.ui.main.DismissDialogListener
import com.amap.api.location.AMapLocation
import com.amap.api.services.core.LatLonPoint
import kotlinx.android.synthetic.main.activity_customization.*

/**
 * 定制客运：线路搜索、附近线路、历史记录
 */
class CustomizationActivity : BaseActivity(), CustomizationContract.View {
    private lateinit var mPresenter: CustomizationContract.Presenter
    private val mAdapter = CustomBusLIneAdapter(R.layout.item_custom_bus_line)
    // Null until the first location fix; until then the per-item map button does nothing.
    private var point: LatLonPoint? = null
    // time and num are set when the popup is confirmed and read by toCustomLine, so the popup must
    // run first.
    private var time = ""
    private var num = 1

    override fun getLayoutId(): Int = R.layout.activity_customization

    override fun initData(savedInstanceState: Bundle?) {
        initActionBar(cus_toolbar, R.drawable.icon_back)
        setToolBarTitle(cus_title, "定制客运")
        // The presenter must be assigned before start(); a lateinit read before that throws.
        setPresenter(CustomizationPresenter(this))
        mPresenter.start()
        initLocation()
    }

    override fun setPresenter(presenter: CustomizationContract.Presenter) {
        mPresenter = presenter
    }

    override fun initRv() {
        cus_recycler.layoutManager = LinearLayoutManager(context)
        mAdapter.bindToRecyclerView(cus_recycler)
        mAdapter.setOnItemClickListener { _, _, position -> showDialog(mAdapter.data[position]) }
        // The map screen gets the line id and the user's point, and opens only once a location is
        // known.
        mAdapter.setOnItemChildClickListener { _, _, position ->
            point?.let { startActivity(Intent(context, CustomMapActivity::class.java).putExtra("lineId", mAdapter.data[position].lineId).putExtra("point", it)) }
        }
    }

    override fun initLitsener() {
        cus_search.setOnClickListener { search() }
        // Nearby requests a fresh location, and its success callback reloads the list.
        cus_nearby.setOnClickListener { initLocation() }
        // History is read from the local database for the current city_code.
        cus_history.setOnClickListener { mPresenter.getHistory(database, App.get("city_code", "")) }
        cus_my_order.setOnClickListener { startActivity(Intent(context, CustomMyOrderActivity::class.java)) }
        cus_clear.setOnClickListener {
            // Clearing passes the adapter's current rows, which are the history rows while the
            // clear button is shown.
            DialogHelper.getConfirmDialog(this, "确定清除历史记录吗？", { _, _ -> mPresenter.removeHistory(database, mAdapter.data) }, DismissDialogListener).show()
        }
    }

    override fun onLocationSuccess(location: AMapLocation) {
        point = LatLonPoint(location.latitude, location.longitude)
        // Longitude is passed before latitude, both as strings.
        mPresenter.setNearBy(location.longitude.toString(), location.latitude.toString())
    }

    override fun getSearchParams(): Map<String, String> = mapOf("startSite" to cus_start.text.toString().trim(),
            "endSite" to cus_end.text.toString().trim(), "orgId" to App.get("extra_org_id", ""))

    override fun search() {
        hideSoftKeyboard()
        // Copies the read-only map into a HashMap, the type the presenter takes.
        mPresenter.setRvData(HashMap(getSearchParams()))
    }

    override fun setSearchData(data: List<CustomLineInfo>) = setData(data.toMutableList())

    override fun setNearByData(data: List<CustomLineInfo>) = setData(data.toMutableList())

    override fun setData(data: MutableList<CustomLineInfo>) {
        // Search and nearby results hide the clear button, so it is visible only while history is
        // listed.
        setNorMal()
        mAdapter.setNewData(data)
    }

    override fun getHistory(data: MutableList<CustomLineInfo>) {
        mAdapter.setNewData(data)
        // Showing history also shows the clear button.
        setFootView()
    }

    override fun setFootView(): View? = cus_clear.apply { visibility = View.VISIBLE }

    override fun setNorMal() {
        cus_clear.visibility = View.GONE
    }

    override fun clearData() {
        // An empty list plus the empty view shows that there are no results.
        setData(mutableListOf())
        setEmptyView()
    }

    override fun setEmptyView() {
        mAdapter.setEmptyView(R.layout.layout_empty_view)
    }

    override fun showDialog(customLineInfo: CustomLineInfo) {
        val view = layoutInflater.inflate(R.layout.layout_custom_line_dialog, null)
        // A focusable popup takes touches, and with the background set below, a tap outside closes
        // it.
        val window = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        val date = view.findViewById<EditText>(R.id.cus_dialog_date)
        // The date field starts at today, as formatted by DateUtils.
        date.setText(DateUtils.getCurrentDate())
        view.findViewById<View>(R.id.cus_dialog_cancel).setOnClickListener(DismissPopupListener(window))
        view.findViewById<View>(R.id.cus_dialog_sure).setOnClickListener {
            window.dismiss()
            time = date.text.toString()
            // An empty or non-numeric count falls back to 1, so "abc" gives 1 and "3" gives 3.
            num = view.findViewById<EditText>(R.id.cus_dialog_num).text.toString().toIntOrNull() ?: 1
            // The chosen line goes to history before the query starts.
            mPresenter.saveData(customLineInfo, database)
            showProgressDialog()
            // Passes the line's id, direction and ends with the chosen date and count; the
            // presenter is expected to answer through toCustomLine or dissProgressDialog.
            customLineInfo.run { mPresenter.queryLineInfo(lineId, upordown, time, num, firstSite, lastSite, pay, lineName) }
        }
        window.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        window.showAtLocation(cus_recycler, Gravity.BOTTOM, 0, 0)
    }

    override fun toCustomLine(lineId: String, upOrDown: String, firstSite: String, lastSite: String, pay: String, lineName: String) {
        // time and num come from the last confirmed popup, not from the arguments.
        startActivity(Intent(context, CustomLinesActivity::class.java).putExtra("lineId", lineId).putExtra("upOrDown", upOrDown)
                .putExtra("startSite", firstSite).putExtra("endSite", lastSite).putExtra("price", pay)
                .putExtra("time", time).putExtra("num", num).putExtra("lineName", lineName))
    }

    override fun showProgressDialog() = showProgressDialog("加载中...")

    override fun dissProgressDialog() = dismissProgressDialog()
}
