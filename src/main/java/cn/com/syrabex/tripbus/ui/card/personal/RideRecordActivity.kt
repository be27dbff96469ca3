/*
 * Shows a card's ride payments as a paged list grouped by month, each month led by a pinned header
 * with that month's total. Each page that initData fetches goes to forMatData. A page inside one
 * month waits for sumAmount to fetch that month's total before its header and rows are added. A
 * page spanning months is split at its month boundaries by initNewData, whose headers read totals
 * from amountMap, filled at start by sumAmount(null, null). mouthList is shared by all of these
 * and keeps each month to one header; picking a month in a header's date picker resets to page 0
 * and reloads.
 */
package cn.com.syrabex.tripbus.ui.card.personal

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.DatePicker
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.com.syrabex.common.utils.JsonUtils
import cn.com.syrabex.common.utils.PreferencesUtils
import cn.com.syrabex.common.utils.time.DateUtils
import cn.com.syrabex.common.widget.CustomToast
import cn.com.syrabex.common.widget.YMPickerDialog
import cn.com.syrabex.tripbus.App
import cn.com.syrabex.tripbus.Constants
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.adapter.RideRecordAdapter
import cn.com.syrabex.tripbus.base.BaseActivity
import cn.com.syrabex.tripbus.bean.BillInfo
import cn.com.syrabex.tripbus.http.DataUtils
import cn.com.syrabex.tripbus.http.PassCallback
import cn.com.syrabex.tripbus.model.ConsumptionResponse
import cn.com.syrabex.tripbus.model.UserExtendsResponse
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.extend.PinnedHeaderItemDecoration
import com.chad.library.adapter.extend.callback.OnHeaderClickAdapter
import kotlinx.android.synthetic.main.activity_ride_record.*
import java.math.BigDecimal
import java.util.ArrayList
import java.util.Calendar

/**
 * Receives load-more requests from the adapter through onLoadMoreRequested.
 */
class RideRecordActivity : BaseActivity(), BaseQuickAdapter.RequestLoadMoreListener {
    private lateinit var mResponse: UserExtendsResponse

    private lateinit var mAdapter: RideRecordAdapter
    /**
     * Zero-based page sent to faceConsume: raised by onLoadMoreRequested, lowered again when a
     * load-more request fails, and reset to 0 when a new month is picked.
     */
    private var mPage = 0

    private val calendar = Calendar.getInstance()

    private var mCurrentYear = calendar.get(Calendar.YEAR)
    private var mCurrentMonth = calendar.get(Calendar.MONTH)
    /**
     * Only used to seed the month picker; picking a month never changes it.
     */
    private var mCurrentDay = calendar.get(Calendar.DATE)

    private var mCurrentAmount = BigDecimal.ZERO

    private var billInfoList: MutableList<BillInfo>? = mutableListOf()

    /**
     * Positions where a record's month differs from the record before it, counted from the top of
     * the whole list; rebuilt for each page.
     */
    private var indexList = mutableListOf<Int>()

    private var nowFirstTime = "" //当前显示月份第一天时间(0:00:00)
    private var nowLastTime = "" //当前显示月份最后一天时间（23:59:59）

    override fun initData(bundle: Bundle?) {
        initActionBar(rideBar, R.drawable.icon_black_back)
        setToolBarTitle(toolbar_title, R.string.ride_record)
        val userInfo = PreferencesUtils.get(context, "user_info", "") as String
        mResponse = JsonUtils.parse(userInfo, UserExtendsResponse::class.java)
        // The query range starts as the current month, from its first second to its last.
        nowFirstTime = getFirstDayOfMonth()
        nowLastTime = getLastDayOfMonth()

        // These extras replace the default record types and the dock platform filter, and both go
        // to the record request and the total request.
        type = intent.getStringExtra("type")
        dockplatformId = intent.getStringExtra("dockplatformId")

        initRv()

        // Both requests are asynchronous, so the first page can arrive before the per-month totals
        // that initNewData reads.
        initData()
        sumAmount(null, null)
    }

    /**
     * Builds 00:00:00 on day 1 of mCurrentYear/mCurrentMonth, formatted with PATTERN_UTC for the
     * request.
     */
    private fun getFirstDayOfMonth(): String {
        val calendar = Calendar.getInstance()
        calendar.set(mCurrentYear, mCurrentMonth, 1, 0, 0, 0)
        calendar.set(Calendar.DATE, 1)
        return DateUtils.date2String(calendar.time, DateUtils.PATTERN_UTC)
    }

    private fun getLastDayOfMonth(): String {
        val calendar = Calendar.getInstance()
        calendar.set(mCurrentYear, mCurrentMonth, 1, 23, 59, 59)
        // The day is set to 1 first so the actual maximum belongs to the chosen month; for
        // February 2024 it is 29, giving 2024-02-29 23:59:59.
        calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE))
        return DateUtils.date2String(calendar.time, DateUtils.PATTERN_UTC)
    }

    /**
     * Empties the list handed to the adapter and the known months, so headers are added again for
     * a fresh first page.
     */
    private fun clearData() {
        billInfoList?.clear()
        mouthList.clear()
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Only called with a non-empty page; type is 0 for the first page and 1 for later ones.
     * Whether the page is one month is decided from its first and last record only.
     */
    private fun forMatData(datas: ArrayList<ConsumptionResponse>, type: Int) {
        val startDate = DateUtils.getW3cTimeConvertString2Date(datas[0].receivingUnitDate)
        val endDate = DateUtils.getW3cTimeConvertString2Date(datas.last().receivingUnitDate)
        val same = DateUtils.isSameMonth(startDate, endDate)
        val consumptionList = mutableListOf<BillInfo>()
        // With the existing rows placed first, the offsets stored in indexList line up with
        // positions in consumptionList.
        if (type == 1 && !same) {//加载更多且跨月时，先放入已有数据
            consumptionList.addAll(mAdapter.data)
        }
        indexList.clear()
        datas.forEachIndexed { index, consumptionResponse ->
            val billInfo = BillInfo(consumptionResponse)
            billInfo.itemType = 2
            consumptionList.add(billInfo)

            if (!same) {
                val thisDate = DateUtils.getW3cTimeConvertString2Date(consumptionResponse.receivingUnitDate)
                if (index != 0) {
                    val lastDate = DateUtils.getW3cTimeConvertString2Date(datas[index - 1].receivingUnitDate)
                    // Example with a page size of 20: on page 0 with no months yet, records dated
                    // Mar, Mar, Feb mark index 2; on page 1 with two headers, the same change
                    // gives 2 + 20 + 2 = 24.
                    if (!DateUtils.isSameMonth(thisDate, lastDate)) {

                        // 月份变化处的索引：index+(总页码）mPage * 20 +（月份总数）mouthList.size
                        indexList.add(index + mPage * Constants.PAGE_SIZE + mouthList.size)
                    }
                }
            }
        }
        // A one-month page is handed to sumAmount, which adds it only after that month's total
        // arrives; a multi-month page is split right away.
        if (same) {
            sumAmount(startDate, consumptionList)
        } else {
            initNewData(consumptionList)
        }
    }

    private val mouthList = mutableListOf<String>()

    private var type = "00,01,02"
    private var dockplatformId: String? = ""

    /**
     * Fetches page mPage for the selected month range; the callbacks drive the adapter's paging
     * state.
     */
    private fun initData() {
        rideRecord_empty_view.visibility = View.GONE
        showProgressDialog(resources.getString(R.string.loading_text))
        val eCardId = App.get("ecard_id", 0L)
        DataUtils.faceConsume(eCardId, mPage, type, nowFirstTime, nowLastTime, dockplatformId, object : PassCallback<ArrayList<ConsumptionResponse>>(){
            override fun onError(throwable: String) {
                dismissProgressDialog()
                // 加载更多失败：保留已加载的记录，下次重新请求这一页
                if (mPage > 0) {
                    mPage--
                    mAdapter.loadMoreComplete()
                    return
                }
                // A failed first page clears the list and shows the month header with zero plus
                // the empty view.
                clearData()
                setEmptyView()
            }

            override fun onSuccess(data: ArrayList<ConsumptionResponse>?, code: String, msg: String) {
                dismissProgressDialog()
                mAdapter.loadMoreComplete()
                // An empty reply on a later page only ends paging, keeping the rows already shown.
                if (data.isNullOrEmpty()) {
                    if (mPage == 0) {
                        clearData()
                        setEmptyView()
                    }
                    mAdapter.loadMoreEnd()
                } else {
                    if (data.size < Constants.PAGE_SIZE) {
                        // 如果不满一页，不开启上拉加载
                        mAdapter.loadMoreEnd()
                    } else {
                        // A full page keeps load-more available.
                        mAdapter.disableLoadMoreIfNotFullPage()
                    }
                    if (mPage == 0) {
                        // clearData runs only once the reply arrives, so the previous rows stay
                        // visible while the first page loads.
                        clearData()
                        forMatData(data, 0)
                    } else {
                        forMatData(data, 1)
                    }
                }
            }
        })
    }

    /**
     * Walks the boundaries in indexList, adding a header for each month not yet in mouthList
     * before its run of records, then the last run. Example: a first page of 20 rows with
     * boundaries [5, 12] adds header, rows 0-4, header, rows 5-11, header, rows 12-19.
     */
    private fun initNewData(billInfoData: List<BillInfo>) {
        // 起始索引：(总页码）mPage * 20 +（月份总数）mouthList.size
        var index = mPage * Constants.PAGE_SIZE + mouthList.size
        indexList.forEach { i ->
            //根据索引，加入头部
            val date = DateUtils.getW3cTimeConvertString2Date(billInfoData[i - 1].faceConsumption.receivingUnitDate)
            // The header is for the month of the run that ends at i, taken from the record just
            // before the boundary.
            if (isInsertHeader(date)) {//判断这个月份是否加载过头部
                mouthList.add(DateUtils.formatYMTime(date)) //记录下这个月份
                mAdapter.addData(BillInfo(1, DateUtils.formatYMTime(date), "消费：" + getSumAmount(date)))
            }
            mAdapter.addData(billInfoData.slice(index until i))
            index = i //移动下一个索引
        }
        // The last run starts at the final boundary, or at the start offset when indexList is
        // empty.
        val date = DateUtils.getW3cTimeConvertString2Date(billInfoData[index].faceConsumption.receivingUnitDate)
        if (isInsertHeader(date)) {//判断这个月份是否加载过头部
            mouthList.add(DateUtils.formatYMTime(date)) //记录下这个月份
            mAdapter.addData(BillInfo(1, DateUtils.formatYMTime(date), "消费：" + getSumAmount(date)))
        }
        //填充末尾的值
        mAdapter.addData(billInfoData.drop(index))
        mAdapter.notifyDataSetChanged()
    }

    //根据月份初始化头部金额
    private var amountMap: Map<String, BigDecimal> = mapOf()

    /**
     * Looks up the total by month number alone, zero-padded to two digits: if getMonth plus one is
     * 3 the key is "03", while 11 stays "11". A missing key, or a map not yet filled by
     * sumAmount(null, null), gives 0.00.
     */
    private fun getSumAmount(time: String): String {
        val num = DateUtils.getMonth(DateUtils.string2Date(time)) + 1
        val amount = if (num < 10) {
            amountMap["0$num"]
        } else {
            amountMap[num.toString()]
        }
        return amount?.let { it.toString() } ?: "0.00"
    }

    private fun initRv() {
        rideRecycler.isNestedScrollingEnabled = false
        rideRecycler.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        mAdapter = RideRecordAdapter(billInfoList as ArrayList<BillInfo>)
        mAdapter.bindToRecyclerView(rideRecycler)
        mAdapter.setOnLoadMoreListener(this, rideRecycler)
        // Rows of type BILL_DETAILS are pinned as headers; taps on the date control inside a
        // pinned header open the month picker.
        val itemDecoration = PinnedHeaderItemDecoration.Builder(RideRecordAdapter.BILL_DETAILS)
            .setDividerId(R.drawable.divider)
            .enableDivider(true)
            .setClickIds(R.id.header_action_date, R.id.details_rl)
            .setHeaderClickListener(object : OnHeaderClickAdapter() { //header内的view点击事件
                override fun onHeaderClick(headerView: View, id: Int, position: Int) {
                    if (id == R.id.header_action_date) {
                        // The picker is created once, then reused and reset to the current
                        // selection each time it is shown.
                        if (datePickerDialog == null) {
                            datePickerDialog = YMPickerDialog(
                                this@RideRecordActivity.context,
                                object : YMPickerDialog.OnDateSetListener {
                                    override fun onDateSet(
                                        view: DatePicker?,
                                        year: Int,
                                        month: Int,
                                        day: Int
                                    ) {
                                        // Only year and month change. Setting mPage to 0 makes
                                        // initData replace the list instead of appending.
                                        mCurrentYear = year
                                        mCurrentMonth = month
                                        nowFirstTime = getFirstDayOfMonth()
                                        nowLastTime = getLastDayOfMonth()
                                        mPage = 0
                                        initData()
                                    }
                                },
                                mCurrentYear,
                                mCurrentMonth,
                                mCurrentDay)
                        } else {
                            datePickerDialog!!.updateStartDate(mCurrentYear, mCurrentMonth, mCurrentDay)
                        }
                        datePickerDialog?.show()
                    }
                }
            })
            .disableHeaderClick(false)
            .setHeaderImageListener(ShowHeaderDateIcon).create()
        rideRecycler.addItemDecoration(itemDecoration)
        rideRecycler.addOnItemTouchListener(object : OnItemChildClickListener() {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                when (view.id) {
                    R.id.details_item_r -> {
                        val intent = Intent(context, RideRecordDetailActivity::class.java)
                        // position is used directly as an index into adapter.data.
                        val faceConsumption = (adapter.data[position] as BillInfo).faceConsumption
                        // Shown as a negative with two decimals, so 3.5 becomes -3.50.
                        intent.putExtra("amount", String.format("-%.2f", faceConsumption.amount))
                        intent.putExtra("paytype", faceConsumption.payType)
                        intent.putExtra("busline", faceConsumption.lineNo)
                        intent.putExtra("time", DateUtils.getW3cTimeConvertString2Date(faceConsumption.receivingUnitDate))
                        intent.putExtra("num", faceConsumption.terminalRecord)
                        intent.putExtra("tradeState", faceConsumption.tradeState)
                        startActivity(intent)
                    }
                    else -> {
                    }
                }
            }

            override fun onSimpleItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

            }

            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

            }
        })
        // Shifts the decoration's positions by the adapter's header views so they match data
        // positions.
        itemDecoration.setDataPositionOffset(mAdapter.headerLayoutCount)
    }

    /**
     * True when the year-month of date is not yet in mouthList; both sides are formatted with
     * formatYMTime, so each month gets one header.
     */
    private fun isInsertHeader(date: String): Boolean {
        mouthList.forEach {
            if (it == DateUtils.formatYMTime(date)) return false
        }
        return true
    }

    private var datePickerDialog: YMPickerDialog? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_ride_record
    }

    /**
     * The adapter calls this at the end of the list; if the request fails, onError steps mPage
     * back.
     */
    override fun onLoadMoreRequested() {
        mPage++
        initData()
    }

    /**
     * A header for the selected month, taken from nowLastTime, is still added with a zero amount,
     * so a date control is present even with no records.
     */
    private fun setEmptyView() {
        val date = DateUtils.getW3cTimeConvertString2Date2(nowLastTime)
        mAdapter.addData(BillInfo(1, DateUtils.formatYMTime(date), "消费：0.0"))
        mAdapter.notifyDataSetChanged()
        rideRecord_empty_view.visibility = View.VISIBLE
    }

    /**
     * With no startTime, it asks for totals over empty dates and stores the reply in amountMap.
     * With a month's startTime, it asks for that month's total, then adds the header if the month
     * is new, followed by the given rows.
     */
    private fun sumAmount(startTime: String?, billInfos: List<BillInfo>?) {
        var startDate = ""
        var endDate = ""
        if (null != startTime) {
            startDate = DateUtils.getFirstDayofMonth(startTime)
            endDate = DateUtils.getLastDayOfMonth(startTime)
        }
        val eCardId = App.get("ecard_id", 0L)
        DataUtils.getAcount(eCardId, startDate, endDate, type, dockplatformId, object : PassCallback<Map<String, BigDecimal>>(){
            override fun onError(msg: String) {
                // On failure only a toast is shown, so the rows passed in billInfos are not added.
                CustomToast.error(context, msg)
            }

            override fun onSuccess(data: Map<String, BigDecimal>?, code: String, msg: String) {
                if (null != startTime) {
                    // 判断头部时间是否加载过
                    if (isInsertHeader(startTime)) {
                        mouthList.add(DateUtils.formatYMTime(startTime))

                        // Same month key rule as getSumAmount: a month number below 10 is looked
                        // up with a leading zero.
                        val key = DateUtils.getMonth(DateUtils.string2Date(startTime)) + 1
                        var sumText = "消费：0.00"
                        if (!data.isNullOrEmpty()) {
                            // 月份小于10时key带前导0
                            val detailsAmount = if (key < 10) {
                                data["0$key"]?.toString() ?: ""
                            } else {
                                data["$key"]?.toString() ?: ""
                            }
                            if (detailsAmount.isNotEmpty())
                                sumText = "消费：$detailsAmount"
                        }
                        mAdapter.addData(BillInfo(1, DateUtils.formatYMTime(startTime), sumText))
                    }
                    if (null != billInfos) {
                        mAdapter.addData(billInfos)
                    }
                    mAdapter.notifyDataSetChanged()
                } else {//未指定月份时，记录各月份金额
                    // A null reply stores an empty map, so later header lookups fall back to 0.00.
                    amountMap = data ?: emptyMap()
                }
            }
        })
    }
}
