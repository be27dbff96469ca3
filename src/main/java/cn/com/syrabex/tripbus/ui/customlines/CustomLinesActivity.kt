/*
 * Shows a paged list of bus shifts for one custom line, taking the line id, direction, stops,
 * price, time, seat count and line name from the launching intent. initData(bundle) stores those
 * values, builds the adapter and creates the presenter, which registers itself through
 * setPresenter. It then hands the presenter the query values with setSN and starts the first
 * refresh. Results come back through initData(list), which replaces or appends rows depending on
 * the current page. Tapping a row opens CustomAddOrderActivity with the chosen shift and the
 * logged-in user's details.
 */
package cn.com.syrabex.tripbus.ui.customlines

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import cn.com.syrabex.tripbus.Constants
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.adapter.CustomLinesAdapter
import cn.com.syrabex.tripbus.base.BaseListActivity
import cn.com.syrabex.tripbus.base.BaseListContract
import cn.com.syrabex.tripbus.bean.CustomBusLinesInfo
import cn.com.syrabex.tripbus.ui.customaddorder.CustomAddOrderActivity
import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * 与想要的车次搭乘线路
 */
class CustomLinesActivity : BaseListActivity<CustomBusLinesInfo>() {
    private var lineId: String = ""
    private var upordown: String = ""
    private var startSite: String = ""
    private var endSite: String = ""
    private var price: String = ""
    private lateinit var time: String
    private var personNum: Int = 1
    private lateinit var lineName: String
    /**
     * Passes startSite, endSite and price to the adapter, so it must run after those fields are
     * read from the intent; otherwise the adapter gets the empty defaults.
     */
    private fun initRv() {
        baseRecycler.layoutManager = LinearLayoutManager(context)
        setAdapter(CustomLinesAdapter(R.layout.item_rv_custom_lines))
        adapter.setOnItemClickListener(this)
        adapter.bindToRecyclerView(baseRecycler)
        val ad = adapter as CustomLinesAdapter
        ad.setFixedData(
                startSite, endSite, price
        )
    }

    override fun initData(bundle: Bundle?) {
        val toolbar = findViewById<Toolbar>(R.id.cus_lines_toolbar)
        initActionBar(toolbar, R.drawable.icon_back, false)
        super.initData(bundle)
        lineId = intent.getStringExtra("lineId")
        upordown = intent.getStringExtra("upOrDown")
        startSite = intent.getStringExtra("startSite")
        endSite = intent.getStringExtra("endSite")
        price = intent.getStringExtra("price")
        time = intent.getStringExtra("time")
        personNum = intent.getIntExtra("num", 1)
        lineName = intent.getStringExtra("lineName")
        val tv = findViewById<AppCompatTextView>(R.id.cmo_title)
        setToolBarTitle(tv, lineName)
        initRv()
        // The constructor calls setPresenter on this activity, which stores the presenter, so the
        // returned object is not kept; the cast below relies on that.
        CustomLinesPresenter(this)
        setRefreshListener()
        setLoadMoreListener()
        (presenter as CustomLinesPresenter).apply {
            // setSN has to come before onRefresh, because the presenter's time field is lateinit
            // and its request reads it.
            setSN(
                    lineId, upordown, time,
                    personNum
            )
        }
        onRefresh()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_custom_lines

    }

    override fun initData(list: List<CustomBusLinesInfo>) {
        // Page 1 replaces every row and shows the empty view when nothing came back; later pages
        // only append.
        if (page == 1) {
            if (list.isEmpty()) {
                setEmptyView()
            }
            adapter.setNewData(list)
        } else {
            adapter.addData(list)
        }
        // A short page, for example 3 rows against a page size of 10, marks the list as finished
        // so no further load-more is requested.
        if (list.isEmpty() || list.size < Constants.PAGE_SIZE) {
            adapter.loadMoreEnd()
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        val gt = adapter!!.data[position] as CustomBusLinesInfo
        //shiftId
        val shiftId = gt.shiftId
        //获取登录用户信息
        mLoginManager?.user?.let {
            startActivity(
                    Intent(
                            context,
                            CustomAddOrderActivity::class.java
                    ).putExtra("lineId", lineId)
                            .putExtra("shiftId", shiftId)
                            .putExtra("startSite", startSite)
                            .putExtra("endSite", endSite)
                            .putExtra("price", price)
                            .putExtra("busType", gt.busType)
                            .putExtra("beginTime", gt.beginTime)
                            .putExtra("orderId", "")
                            .putExtra("name", it.nickName)
                            .putExtra("phone", it.phoneNum)
                            .putExtra("num", personNum)
                            .putExtra("ownerId", gt.ownerId)
            )
        }
    }

    override fun setPresenter(presenter: BaseListContract.Presenter<CustomBusLinesInfo>) {
        setListPresenter(presenter)
    }

}
