/*
 * Lists the logged-in passenger's ride records for one month, page by page, grouped under pinned
 * month header rows. initData() requests page mPage for mCurrentYear/mCurrentMonth. Its callback
 * passes each non-empty batch to forMatData, which finds where the month changes and lets
 * sumAmount or initNewData append header and record rows to mAdapter. mouthList remembers which
 * month headers exist and indexList holds the month boundaries of the current batch; both feed
 * position arithmetic, so a page-1 reload must go through clearData. Scrolling to the end raises
 * mPage, and picking a month in the header's date dialog resets it to 1.
 */
package cn.com.syrabex.tripbus.ui.informationregist

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.com.syrabex.common.utils.JsonUtils
import cn.com.syrabex.common.utils.PreferencesUtils
import cn.com.syrabex.common.utils.log.HILog
import cn.com.syrabex.common.utils.time.DateUtils
import cn.com.syrabex.common.widget.YMPickerDialog
import cn.com.syrabex.tripbus.Constants
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.adapter.RideRecordInfoAdapter
import cn.com.syrabex.tripbus.base.BaseActivity
import cn.com.syrabex.tripbus.bean.RideRecordBean
import cn.com.syrabex.tripbus.bean.RideRecordResponse
import cn.com.syrabex.tripbus.http.HICallback
import cn.com.syrabex.tripbus.manager.LoginManager
import cn.com.syrabex.tripbus.model.UserExtendsResponse
import cn.com.syrabex.tripbus.ui.card.personal.ShowHeaderDateIcon

import com.amap.api.location.AMapLocation
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.extend.PinnedHeaderItemDecoration
import com.chad.library.adapter.extend.callback.OnHeaderClickAdapter
import com.chad.library.adapter.extend.callback.OnHeaderClickListener

import java.math.BigDecimal
import java.util.ArrayList
import java.util.Calendar

import org.json.JSONObject

import retrofit2.Call

/**
 * 乘车记录
 */
class RideRecordInfoActivity : BaseActivity(),BaseQuickAdapter.RequestLoadMoreListener {


    /**
     * Created in initRv, which initData(bundle) runs before the first request, so every callback
     * finds it initialised.
     */
    private lateinit var mAdapter: RideRecordInfoAdapter
    private lateinit var mResponse: UserExtendsResponse

    /**
     * Id of the record whose get-on/get-off button was tapped last. requestUpDownBus sends it once
     * the location fix arrives.
     */
    private var rideRecordId = ""

    //当前日期
    private var mPage: Int = 1
    private val calendar = Calendar.getInstance()
    /**
     * These start from the device clock. mCurrentMonth keeps Calendar's zero-based month, so
     * January is 0, and the date dialog writes its year and month back here.
     */
    private var mCurrentYear = calendar[Calendar.YEAR]
    private var mCurrentMonth = calendar[Calendar.MONTH]
    private var mCurrentDay = calendar[Calendar.DAY_OF_MONTH]
    private var mCurrentAmount: BigDecimal = BigDecimal.ZERO
    /**
     * Built lazily on the first header tap and reused afterwards.
     */
    private var datePickerDialog: YMPickerDialog? = null

    //判断当前该展示的月份
    private var billInfoList: MutableList<RideRecordBean>? = ArrayList()
    /**
     * Positions, within the list forMatData builds, where a record starts a different month from
     * the record before it. The list is rebuilt for every batch.
     */
    private var indexList: MutableList<Int> = ArrayList()
    /**
     * Bounds of the viewed period as strings. nowLastTime decides which month the empty-state row
     * shows.
     */
    private var nowFirstTime = ""
    private var nowLastTime = ""
    /**
     * Year-month strings, as produced by DateUtils.formatYMTime, that already have a header row.
     * Its size is also the number of header rows that come before the new batch.
     */
    private var mouthList: MutableList<String> = ArrayList()
    /**
     * Read only by getSumAmount, keyed by a two-digit month.
     */
    private lateinit var amountMap: Map<String, BigDecimal>

    override fun getLayoutId(): Int {
        return R.layout.activity_ride_record
    }

    override fun initData(bundle: Bundle?) {
        val toolbar = findViewById<Toolbar>(R.id.rideBar)
        initActionBar(toolbar, R.drawable.icon_black_back)
        val toolbarTitle = findViewById<AppCompatTextView>(R.id.toolbar_title)
        setToolBarTitle(toolbarTitle, R.string.ride_record)

        // 乘客信息
        val userInfo = PreferencesUtils[context, "user_info", ""]
        mResponse = JsonUtils.parse(userInfo as String, UserExtendsResponse::class.java)
        // Until a month is picked, the period runs from DateUtils.firstOrLastOfYear(1) to the
        // current moment.
        nowFirstTime = DateUtils.firstOrLastOfYear(1)
        nowLastTime = DateUtils.millis2String(System.currentTimeMillis(),DateUtils.PATTERN_UTC)

        // 初始化数据
        initRv()
        // initRv must run first, because the request callbacks use mAdapter, which initRv creates.
        initData()
    }

    /**
     * 组装数据 type 0 代表首页数据,1代表上滑加载更多的数据
     */
    private fun forMatData(datas: List<RideRecordResponse>, type: Int,total: Int) {
        //判断加载更多的开始时间与第一条数据的时间
        val firstTime = DateUtils.getW3cTimeConvertString2Date(DateUtils.millis2String(datas[0].createTime, DateUtils.PATTERN_UTC))
        // datas is never empty here, because the caller handles an empty list before calling, so
        // index 0 and size - 1 are valid. Only the two ends are compared: when they share a month,
        // the whole batch is treated as one month.
        val lastTime = DateUtils.getW3cTimeConvertString2Date(DateUtils.millis2String(datas[datas.size - 1].createTime, DateUtils.PATTERN_UTC))
        //判断两次的月份是否相同，如果不相同加入指定的头布局
        val isSameMonth = DateUtils.isSameMonth(firstTime, lastTime)
        val forMatData: MutableList<RideRecordBean> = ArrayList()
        //这里判断是否加载更多，加载更多判断上次加载的时候最后一条数据与本次加载第一次数据月份是否相同，不相同需要添加一个头布局进行展示
        if (type == 1) {
            // On a later page whose batch spans months, the rows already in the adapter are copied
            // in front of the new ones. This lets indexList positions and initNewData's start
            // index, which count earlier rows, point into the same list. Earlier pages are full,
            // because a short page ends load-more.
            if (!isSameMonth) {
                //获取以前集合数据
                val oldDatas: List<RideRecordBean> = mAdapter.data
                //添加之前集合进行头布局展示赋值
                forMatData.addAll(oldDatas)
            }
        }
        // Cleared for each batch so boundaries from a previous page never reach initNewData.
        indexList.clear()
        datas.forEachIndexed { index, rideRecordResponse ->
            val rideRecordBean = RideRecordBean(rideRecordResponse)
            // Record rows use type 2, and header rows are built with type 1.
            rideRecordBean.itemType = 2
            forMatData.add(rideRecordBean)
            if (!isSameMonth) {
                val nowTime = DateUtils.getW3cTimeConvertString2Date(DateUtils.millis2String(rideRecordResponse.createTime, DateUtils.PATTERN_UTC))
                //获取上一条数据
                if (index != 0) {
                    val lastData = datas[index - 1]
                    val forMatLast = DateUtils.getW3cTimeConvertString2Date(DateUtils.millis2String(lastData.createTime, DateUtils.PATTERN_UTC))
                    val isSameLastMonth = DateUtils.isSameMonth(nowTime, forMatLast)
                    // A boundary is stored as the record's index shifted by the rows before this
                    // batch: (mPage - 1) full pages plus one header row per mouthList entry.
                    // Example: if Constants.PAGE_SIZE were 10, on page 2 with two headers so far,
                    // a month change at batch index 4 is stored as 4 + 10 + 2 = 16.
                    if (!isSameLastMonth) {
                        // mPage从1开始，前面已加载(mPage - 1)页
                        indexList.add(index + (mPage - 1) * Constants.PAGE_SIZE + mouthList.size)
                    }
                }
            }
        }

        // On this branch forMatData holds only the new batch, since old rows are copied in only
        // when the months differ, so sumAmount can append it directly.
        if (isSameMonth) {
            //首尾月份相同，直接追加
            sumAmount(firstTime, forMatData,total)
        } else {
            //跨月数据分组展示
            initNewData(forMatData,total)
        }
    }


    /**
     * 获取当前月份 开始时间
     */
    private fun getFirstDayOfMonth(): String {
        val calendar = Calendar.getInstance()
        // Kotlin's indexed set maps to Calendar.set(year, month, day, hour, minute, second), here
        // midnight on day 1 of the selected month. Milliseconds keep whatever getInstance read.
        calendar[mCurrentYear, mCurrentMonth, 1, 0, 0] = 0
        calendar[Calendar.DAY_OF_MONTH] = 1
        // 当前月的第一天
        return DateUtils.date2String(calendar.time, DateUtils.PATTERN_UTC)
    }

    /**
     * 获取当前月份 结束时间
     */
    private fun getLastDayOfMonth(): String {
        val calendar = Calendar.getInstance()
        // Day 1 is set before the month length is read, so the calendar stays in the chosen month.
        // The day then moves to the last one at 23:59:59, e.g. 28 for February in a non-leap year.
        calendar[mCurrentYear, mCurrentMonth, 1, 23, 59] = 59
        calendar[Calendar.DAY_OF_MONTH] = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        return DateUtils.date2String(calendar.time, DateUtils.PATTERN_UTC)
    }

    /**
     * 获取传递月份的金额
     */
    private fun getSumAmount(time: String): String {
        val month = DateUtils.getMonth(DateUtils.string2Date(time)) + 1
        var sumAmount: BigDecimal
        if (amountMap == null) {
            return "0.00"
        } else {
            sumAmount = BigDecimal.ZERO
            // The key is the month plus one, padded to two digits: 3 becomes "03" and 11 stays
            // "11". A month missing from amountMap yields "0.00".
            val key = if (month < 10) "0$month" else month.toString()
            val bigDecimal = amountMap[key]
            if (bigDecimal != null) {
                return bigDecimal.toString()
            }
        }
        return "0.00"
    }

    /**
     * 初始化列表数据
     */
    private fun initData() {
        // 空白数据不可见
        val emptyView: View = findViewById(R.id.rideRecord_empty_view)
        // Hidden before each request. setEmptyView shows it again only when page 1 is empty or
        // fails.
        emptyView.visibility = View.GONE

        //获取当前显示月份数据
        val currentProgressStr = if (mCurrentMonth + 1 < 10) {
            "0" + (mCurrentMonth + 1)
        } else {
            (mCurrentMonth + 1).toString()
        }
        showProgressDialog(getString(R.string.loading_text))
        val userExtendsResponse = LoginManager.getInstance(context).user
        val passengerId = userExtendsResponse?.passengerId ?: return
        // The month argument is the year, a dash and the one-based month padded to two digits, so
        // mCurrentMonth 2 gives "-03". mPage and Constants.PAGE_SIZE select the page.
        val rideRecordSerive = mService?.getBusRideRecordList(passengerId, "$mCurrentYear-$currentProgressStr", mPage, Constants.PAGE_SIZE)
        rideRecordSerive?.enqueue(object : HICallback() {
            override fun onSuccess(call: Call<String>?, data: String) {
                dismissProgressDialog()

                //数据获取完毕展示列表
                val jsBean = JSONObject(data)
                //获取list集合
                val list = JsonUtils.parseList(jsBean.getJSONArray("rows").toString(), RideRecordResponse::class.java)
                // loadMoreComplete runs before the branches so the load-more footer is reset
                // whatever follows. loadMoreEnd or disableLoadMoreIfNotFullPage then decide
                // whether more pages are offered.
                mAdapter.loadMoreComplete()
                if (list.isNullOrEmpty()) {
                    // An empty later page only ends loading and keeps the rows already shown.
                    if (mPage == 1) {
                        //第一次进来也展示空数据,部分数据展示空数据分类不能展示空数据
                        clearData()
                        setEmptyView()
                    }
                    mAdapter.loadMoreEnd()
                } else {
                    //不足一页则不再加载更多
                    if (list.size < Constants.PAGE_SIZE) {
                        // A short page means the month has no more records, so the footer stops
                        // requesting. A full page leaves load-more on.
                        mAdapter.loadMoreEnd()
                    } else {
                        mAdapter.disableLoadMoreIfNotFullPage()
                    }

                    if (mPage == 1){
                        // Page 1 replaces everything, so the rows and mouthList are reset before
                        // forMatData adds new ones. Later pages append.
                        clearData()

                        //组装列表数据
                        forMatData(list, 0,jsBean.getInt("total"))
                    }else{
                        //组装列表数据
                        forMatData(list, 1,jsBean.getInt("total"))
                    }

                }
            }

            override fun onError(call: Call<String>?, code: Int, msg: String?) {
                dismissProgressDialog()

                //上拉加载失败：保留已加载的记录，下次重新请求这一页
                if (mPage > 1) {
                    // This works because onLoadMoreRequested increments mPage before requesting,
                    // so the next attempt asks for the same page number.
                    mPage--
                    mAdapter.loadMoreComplete()
                } else {
                    // A failed first page is shown like an empty month: load-more is ended, the
                    // rows are cleared, and the empty row and view are displayed.
                    mAdapter.loadMoreEnd()

                    clearData()
                    setEmptyView()
                }

                if (msg != null) {
                    showToast(msg)
                }
            }
        })
    }

    private fun setEmptyView() {
        // The single row is built with type 1, the year-month of nowLastTime and "0", the same way
        // header rows are built elsewhere. This gives the viewed month a row even when it has no
        // records.
        mAdapter.addData(RideRecordBean(1, DateUtils.formatYMTime(DateUtils.getW3cTimeConvertString2Date2(nowLastTime)),"0"))
        mAdapter.notifyDataSetChanged()

        // 展示空白数据
        val emptyView: View = findViewById(R.id.rideRecord_empty_view)
        emptyView.visibility = View.VISIBLE
    }

    /**
     * 添加同一月份的数据
     */
    private fun sumAmount(starTime: String?, beans: List<RideRecordBean>?,total: Int) {
        val startTime = starTime
        var endTime: String
        if (startTime != null) {
            DateUtils.getFirstDayofMonth(startTime)
            endTime = DateUtils.getLastDayOfMonth(startTime)
        }

        if (starTime != null) {
            if (isInsertHeader(starTime)) {
                //判断头布局集合是否包含该月份，不包含才显示
                val month = DateUtils.formatYMTime(starTime)
                // The month is recorded before its header is added, so later isInsertHeader calls,
                // including those on following pages, never add a second header for it.
                mouthList.add(month)
                DateUtils.getMonth(DateUtils.string2Date(starTime))
                mAdapter.addData(RideRecordBean(1, DateUtils.formatYMTime(starTime),total.toString()))
            }
            //组装子布局
            if (beans != null) {
                mAdapter.addData(beans)
            }

            mAdapter.notifyDataSetChanged()
        }
    }


    /**
     * 将数据进行分类
     */
    private fun initNewData(billInfoData: List<RideRecordBean>,total: Int) {
        // This is the position in billInfoData of the batch's first record; rows before it are old
        // adapter rows and are not added again. On page 1 after clearData it is 0. Example: a
        // five-record batch whose month changes between index 2 and 3 has indexList [3]. The loop
        // heads items 0 to 2 with the month of item 2, and the tail heads items 3 and 4 with the
        // month of item 3.
        var startIndex = (mPage - 1) * Constants.PAGE_SIZE + mouthList.size

        // For each boundary, the record just before it names the month of the run that ends there.
        indexList.forEach {
            // 遍历子布局
            val lastTime = DateUtils.getW3cTimeConvertString2Date(DateUtils.millis2String(billInfoData[it - 1].rideRecord.createTime, DateUtils.PATTERN_UTC))

            // 判断头布局集合是否包含该月份
            if (isInsertHeader(lastTime)) {
                //不包含才显示,add集合和adapter展示
                val month = DateUtils.formatYMTime(lastTime)
                mouthList.add(month)
                mAdapter.addData(RideRecordBean(1, DateUtils.formatYMTime(lastTime), total.toString()))
            }

            //组装子布局
            val subList = billInfoData.slice(startIndex until it)
            mAdapter.addData(subList)
            startIndex = it
        }

        //单独判断index之后数据
        val lastTime = DateUtils.getW3cTimeConvertString2Date(DateUtils.millis2String(billInfoData[startIndex].rideRecord.createTime, DateUtils.PATTERN_UTC))

        //判断头布局集合是否包含该月份
        if (isInsertHeader(lastTime)) {
            //不包含才显示
            val month = DateUtils.formatYMTime(lastTime)
            mouthList.add(month)
            mAdapter.addData(RideRecordBean(1, DateUtils.formatYMTime(lastTime), total.toString()))
        }

        //组装子布局
        val subList = billInfoData.drop(startIndex)
        // drop keeps everything from the last boundary to the end of the list.
        mAdapter.addData(subList)
        mAdapter.notifyDataSetChanged()
    }

    /**
     * 判断集合是否包含当前月份
     * true 不包含，需要插入头布局
     */
    private fun isInsertHeader(time: String): Boolean {
        // Formatted year-month strings are compared, so any two times in the same month of the
        // same year match regardless of day. An empty mouthList always means a header is needed.
        if (mouthList.isNotEmpty()) {
            mouthList.forEach {
                if (it == DateUtils.formatYMTime(time)) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * 初始化list
     */
    private fun initRv() {
        findViewById<RecyclerView>(R.id.rideRecycler).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.rideRecycler).layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        // billInfoList is the list handed to the adapter here, and clearData empties this same
        // list.
        mAdapter = RideRecordInfoAdapter(billInfoList as ArrayList<RideRecordBean>)
        mAdapter.bindToRecyclerView(findViewById(R.id.rideRecycler))
        mAdapter.setOnLoadMoreListener(this, findViewById(R.id.rideRecycler))

        val headerClickListener: OnHeaderClickListener = object : OnHeaderClickAdapter() {
            override fun onHeaderClick(view: View, id: Int, position: Int) {
                if (id == R.id.header_action_date) {

                    // The dialog is built once with the current date. Later taps only move its
                    // start date to the current selection before it is shown.
                    if (datePickerDialog == null) {
                        // 日期选择器
                        datePickerDialog = YMPickerDialog(context, YMPickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                            mCurrentYear = year
                            mCurrentMonth = month


                            // The period bounds move to the chosen month, so an empty result
                            // labels its row with that month.
                            nowFirstTime = getFirstDayOfMonth()
                            nowLastTime = getLastDayOfMonth()

                            // Paging restarts at 1 so the request replaces the list through
                            // clearData instead of appending to it.
                            mPage = 1
                            //获取当前月份数据
                            initData()
                        }, mCurrentYear, mCurrentMonth, mCurrentDay)
                    } else {
                        datePickerDialog!!.updateStartDate(mCurrentYear, mCurrentMonth, mCurrentDay)
                    }
                    datePickerDialog?.show()
                }
            }
        }

        // 头布局类型为 1
        val itemDecoration = PinnedHeaderItemDecoration.Builder(RideRecordInfoAdapter.RECORD_DETAILS)
                .setDividerId(R.drawable.divider)
                .enableDivider(true)
                .setClickIds(R.id.header_action_date, R.id.details_rl)
                .setHeaderClickListener(headerClickListener)
                .disableHeaderClick(false)
                .setHeaderImageListener(ShowHeaderDateIcon)
                .create()
        findViewById<RecyclerView>(R.id.rideRecycler).addItemDecoration(itemDecoration)

        findViewById<RecyclerView>(R.id.rideRecycler).addOnItemTouchListener(object : OnItemChildClickListener() {
            override fun onSimpleItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

            }

            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

            }

            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                if (view.id == R.id.item_ride_record_r) {
                    //进入对应详情
                    val intent = Intent(context, RideRecordDetailInfoActivity::class.java)
                    val data = adapter.data
                            .get(position) as RideRecordBean
                    // The detail screen reads this id from the "data" extra.
                    intent.putExtra("data", data.rideRecord.id)
                    startActivity(intent)
                } else if (view.id == R.id.item_btn_up_down_bus) {
                    //点击上下车
                    val data = adapter.data[position] as RideRecordBean
                    // The record id and row position are kept in fields, because the request waits
                    // for the asynchronous location result in onLocationSuccess.
                    rideRecordId = data.rideRecord.id

                    locationPostion = position

                    //获取定位
                    initLocation()
                    showProgressDialog(getString(R.string.locating))

                }

            }
        })
        // Offsets the decoration by the adapter's header view count so its positions line up with
        // the adapter data.
        itemDecoration.setDataPositionOffset(mAdapter.headerLayoutCount)
    }

    /**
     * 清空列表数据
     */
    private fun clearData() {
        // Only the rows and the month list are cleared. indexList is rebuilt by the next
        // forMatData call.
        billInfoList?.clear()

        mouthList.clear()
        mAdapter.notifyDataSetChanged()
    }

    //加载更多
    override fun onLoadMoreRequested() {
        // Pre-incremented so the request asks for the next page. onError steps it back on failure.
        ++mPage
        initData()
    }

    /**
     * Row of the tapped button, read when the location arrives.
     */
    private var locationPostion = 0
    override fun onLocationSuccess(location: AMapLocation) {
        super.onLocationSuccess(location)
        // Only a location with extras goes on to the get-on/get-off request; otherwise the case is
        // logged.
        if (location.extras != null) {
            requestUpDownBus(location.longitude.toString(), location.latitude.toString(), mAdapter, locationPostion)
        } else {
            HILog.e("定位信息， bundle is null ")
        }
    }

    /**
     * 上下车
     */
    private fun requestUpDownBus(lon: String, lat: String, adapter: BaseQuickAdapter<*, *>, position: Int) {
        // Sends the fix with the id stored at tap time. The success path updates only the row at
        // position, through upDowmState.
        val call = mService?.upDownBus(lon, lat, rideRecordId)
        call?.enqueue(object : HICallback() {
            override fun onSuccess(call: Call<String>?, data: String) {
                dismissProgressDialog()

                adapter.upDowmState(position)
            }

            override fun onError(call: Call<String>?, code: Int, msg: String?) {
                dismissProgressDialog()

                if (msg != null) {
                    showToast(msg)
                }
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.activity_ride_regist_info, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            // The toolbar action opens AddByBusInfoActivity.
            R.id.action_ride_regist -> {
                val intent = Intent(context, AddByBusInfoActivity::class.java)
                startActivity(intent)
            }
        }

        return super.onOptionsItemSelected(item)
    }
}

/**
 * Finds the up/down button of the row at position in the bound RecyclerView, then disables it and
 * replaces its text, so that row's button no longer responds.
 */
internal fun BaseQuickAdapter<*, *>.upDowmState(position: Int) {
    val button = getViewByPosition(position, R.id.item_btn_up_down_bus)as TextView
    button.isEnabled = false
    button.text ="已下车"
}
