/*
 * Shows an e-card's recharge records one month at a time as a paged list, where each month's rows
 * follow a pinned header that holds the month's total. Setup works out the current month's range,
 * loads the per-month totals into amountMap and requests page 0. Each reply goes through
 * forMatData, which either asks sumAmount for a single month's total or splits the page at month
 * changes and lets initNewData place the headers. mouthList records which month headers are
 * already in the adapter, and every path that adds a header checks and updates it. Picking a month
 * in the header's date dialog resets the range and page to 0 and reloads; scrolling to the end
 * increments mPage and requests the next page.
 */
package cn.com.syrabex.tripbus.ui.card.personal

import android.os.Bundle
import android.view.View
import android.widget.DatePicker
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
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
import cn.com.syrabex.tripbus.adapter.RechargeRecordAdapter
import cn.com.syrabex.tripbus.base.BaseActivity
import cn.com.syrabex.tripbus.bean.RechargeBillInfo
import cn.com.syrabex.tripbus.http.DataUtils
import cn.com.syrabex.tripbus.http.PassCallback
import cn.com.syrabex.tripbus.model.RechargeResponse
import cn.com.syrabex.tripbus.model.UserExtendsResponse
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.extend.PinnedHeaderItemDecoration
import com.chad.library.adapter.extend.callback.OnHeaderClickAdapter
import kotlinx.android.synthetic.main.activity_recharge_record.*
import java.math.BigDecimal
import java.util.Calendar

/**
 * 描述：充值记录
 */
class RechargeRecordActivity : BaseActivity(), BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Zero-based page index sent with each request; a failed load-more rolls it back.
     */
    private var mPage = 0
    private lateinit var mAdapter: RechargeRecordAdapter
    private var mCurrentAmount = 0.0
    private var mAmountView: TextView? = null
    private var mDateView: TextView? = null
    private val calendar = Calendar.getInstance()
    private var mCurrentYear = calendar.get(Calendar.YEAR)
    private var mCurrentMonth = calendar.get(Calendar.MONTH)
    private var mCurrentDay = calendar.get(Calendar.DAY_OF_MONTH)
    private var datePickerDialog: YMPickerDialog? = null
    private lateinit var mResponse: UserExtendsResponse
    /**
     * Totals keyed by two-digit month, filled by the range-less sumAmount call at setup and read
     * by getSumAmount when headers are added for pages that span months.
     */
    private var amountMap: Map<String, BigDecimal> = mapOf()

    private val billInfoList = mutableListOf<RechargeBillInfo>()
    /**
     * Positions in the row list being built where a record's month differs from the record before
     * it; forMatData fills it and initNewData consumes it.
     */
    private val indexList = mutableListOf<Int>()
    /**
     * Year-month labels of headers already added; isInsertHeader checks it so a month split across
     * pages gets only one header.
     */
    private var mouthList: MutableList<String> = mutableListOf()

    /**
     * Start and end of the queried month, as built by getFirstDayOfMonth and getLastDayOfMonth.
     */
    private var nowFirstTime = ""
    private var nowLastTime = ""
    override fun initData(savedInstanceState: Bundle?) {
        val toolbar = findViewById<Toolbar>(R.id.rechargeBar)
        initActionBar(toolbar, R.drawable.icon_black_back)
        val tv = findViewById<AppCompatTextView>(R.id.toolbar_title)
        setToolBarTitle(tv, R.string.recharge_record)

        nowFirstTime = getFirstDayOfMonth()
        nowLastTime = getLastDayOfMonth()

        val userString = PreferencesUtils.get(context, "user_info", "") as String
        mResponse = JsonUtils.parse(userString, UserExtendsResponse::class.java)

        initRv()
        // Called with nulls, so the request has empty bounds and its result goes into amountMap
        // instead of adding a header.
        sumAmount(null, null)
        initData()
    }

    override fun getLayoutId(): Int = R.layout.activity_recharge_record

    private fun initRv() {
        rechargeRecycler.isNestedScrollingEnabled = false

        rechargeRecycler.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        mAdapter = RechargeRecordAdapter(billInfoList)
        mAdapter.bindToRecyclerView(rechargeRecycler)
        mAdapter.setOnLoadMoreListener(this, rechargeRecycler)

        val headerClick = object : OnHeaderClickAdapter() {

            override fun onHeaderClick(view: View, id: Int, position: Int) {
                if (id == R.id.header_action_date) {
                    if (datePickerDialog == null) {
                        datePickerDialog = YMPickerDialog(
                            context, object : YMPickerDialog.OnDateSetListener {
                                // Only year and month are taken from the picker, and mCurrentDay
                                // keeps its setup value. Resetting mPage to 0 makes the reply take
                                // the clear-and-rebuild path.
                                override fun onDateSet(view: DatePicker?, year: Int, month: Int, day: Int) {
                                    mCurrentYear = year
                                    mCurrentMonth = month
                                    nowFirstTime = getFirstDayOfMonth()
                                    nowLastTime = getLastDayOfMonth()
                                    mPage = 0
                                    initData()
                                }
                            }, mCurrentYear, mCurrentMonth, mCurrentDay
                        )
                    } else {
                        // The dialog is reused and re-seeded with the last chosen month.
                        datePickerDialog!!.updateStartDate(mCurrentYear, mCurrentMonth, mCurrentDay)
                    }
                    datePickerDialog?.show()
                }
            }
        }
        // item type 1 is the month header that gets pinned
        val headItemDecoration = PinnedHeaderItemDecoration.Builder(RechargeBillInfo.TYPE_HEADER)
            .setDividerId(R.drawable.divider)
            .enableDivider(true)
            .setClickIds(R.id.header_action_date, R.id.details_rl)
            .setHeaderClickListener(headerClick)
            .disableHeaderClick(false)
            .setHeaderImageListener(ShowHeaderDateIcon)
            .create()

        rechargeRecycler.addItemDecoration(headItemDecoration)
        // Offsets the decoration's positions by the adapter's header views so the pinned-header
        // lookup matches data positions.
        headItemDecoration.setDataPositionOffset(
            mAdapter.headerLayoutCount
        )
    }

    /**
     * Adds a header for the queried month with a zero total, then shows the empty view.
     */
    private fun setEmptyView() {
        mAdapter.addData(
            RechargeBillInfo(
                1, DateUtils.formatYMTime(DateUtils.getW3cTimeConvertString2Date2(nowLastTime)), "消费：0.0"
            )
        )
        mAdapter.notifyDataSetChanged()
        rechargeRecord_empty_view.visibility = View.VISIBLE
    }

    /**
     * Requests page mPage of the queried range; page 0 replaces what is shown and later pages
     * append.
     */
    private fun initData() {

        rechargeRecord_empty_view.visibility = View.GONE
        showProgressDialog(getString(R.string.loading_text))
        DataUtils.recharges(
            App.get("ecard_id", 0L).toString(), nowFirstTime, nowLastTime, mPage,
            object : PassCallback<ArrayList<RechargeResponse>>() {
                override fun onError(throwable: String) {
                    dismissProgressDialog()
                    // 加载更多失败：保留已加载的记录，下次重新请求这一页
                    if (mPage > 0) {
                        mPage--
                        mAdapter.loadMoreComplete()
                        return
                    }
                    clearData()
                    setEmptyView()
                }

                override fun onSuccess(billInfoData: ArrayList<RechargeResponse>?, code: String, msg: String) {
                    dismissProgressDialog()
                    mAdapter.loadMoreComplete()
                    if (billInfoData == null || billInfoData.isEmpty()) {
                        //无数据
                        if (mPage == 0) {
                            clearData()
                            setEmptyView()
                        }
                        mAdapter.loadMoreEnd()
                    } else {
                        //有数据
                        if (billInfoData.size < Constants.PAGE_SIZE) {
                            // A short page is treated as the last one; a full page keeps load-more
                            // on unless the list does not fill the screen.
                            mAdapter.loadMoreEnd()
                        } else {
                            mAdapter.disableLoadMoreIfNotFullPage()
                        }
                        // Page 0 clears old rows and headers first, and mode 0 tells forMatData
                        // not to carry the existing rows over.
                        if (mPage == 0) {
                            clearData()
                            forMatData(billInfoData, 0)
                        } else {
                            forMatData(billInfoData, 1)
                        }
                    }
                }
            })
    }

    /**
     * Turns one page of responses into list rows. Months are compared on the first and last
     * records only. When both share a month, the page goes to sumAmount, which fetches that
     * month's total and adds its header if it is missing. Otherwise month boundaries are recorded
     * and initNewData puts headers between the segments.
     */
    private fun forMatData(billInfoData: ArrayList<RechargeResponse>, mode: Int) {
        var headerDate = DateUtils.getW3cTimeConvertString2Date(billInfoData[0].createDate)
        var endHeaderDate = DateUtils.getW3cTimeConvertString2Date(billInfoData[billInfoData.size - 1].createDate)
        val isSameMonth = DateUtils.isSameMonth(headerDate, endHeaderDate)
        val newData = mutableListOf<RechargeBillInfo>()
        // For a later page that spans months, newData starts with the adapter's current rows, so
        // indexList positions, offset by mPage * PAGE_SIZE + mouthList.size for earlier rows and
        // headers, point into this combined list.
        if (mode != 0 && !isSameMonth) {
            newData.addAll(mAdapter.data as List<RechargeBillInfo>)
        }
        indexList.clear()

        billInfoData.forEachIndexed { index, data ->
            newData.add(RechargeBillInfo(2, data))
            if (!isSameMonth) {
                var beforeTime = DateUtils.getW3cTimeConvertString2Date(data.createDate)
                if (index != 0) {
                    var afterTime = DateUtils.getW3cTimeConvertString2Date(billInfoData[index - 1].createDate)
                    if (!DateUtils.isSameMonth(beforeTime, afterTime)) {
                        // Marks where a new month starts. For example, on page 0 with no headers,
                        // records dated March, March, February give one entry: 2.
                        indexList.add(index + mPage * Constants.PAGE_SIZE + mouthList.size)
                    }
                }
            }
        }
        // Same-month pages add no rows until the month-total request succeeds.
        if (isSameMonth) {
            sumAmount(headerDate, newData)
        } else {
            initNewData(newData)
        }
    }

    /**
     * Walks the boundaries in indexList. Each segment takes its month from the record just before
     * the boundary, gets a header with the cached amountMap total if that month is new, and then
     * its rows are added. In the March, March, February case, index starts at 0; boundary 2 adds a
     * March header and rows 0 and 1, and the tail adds a February header and row 2.
     */
    private fun initNewData(billInfoData: MutableList<RechargeBillInfo>) {
        // Start of this page's records within billInfoData, after any carried-over rows.
        var index = mPage * Constants.PAGE_SIZE + mouthList.size
        indexList.forEach {
            var time = DateUtils.getW3cTimeConvertString2Date(
                billInfoData[it - 1].rechargeResponse.createDate
            )
            if (isInsertHeader(time)) {
                mouthList.add(DateUtils.formatYMTime(time))
                mAdapter.addData(
                    RechargeBillInfo(
                        1, DateUtils.formatYMTime(time), "消费：" + getSumAmount(time)
                    )
                )
            }
            // Rows from the previous boundary up to, but not including, this one.
            mAdapter.addData(billInfoData.slice(index until it))
            index = it
        }
        // The tail after the last boundary, or the whole page when there is none, gets its own
        // header check.
        var time = DateUtils.getW3cTimeConvertString2Date(
            billInfoData[index].rechargeResponse.createDate
        )
        if (isInsertHeader(time)) {
            mouthList.add(DateUtils.formatYMTime(time))
            mAdapter.addData(
                RechargeBillInfo(
                    1, DateUtils.formatYMTime(time), "消费：" + getSumAmount(time)
                )
            )
        }
        mAdapter.addData(billInfoData.drop(index))
        mAdapter.notifyDataSetChanged()
    }

    /**
     * billInfoList is the list handed to the adapter, so clearing it empties the shown rows;
     * mouthList is cleared so headers get added again.
     */
    private fun clearData() {
        billInfoList.clear()
        mouthList.clear()
        mAdapter.notifyDataSetChanged()
    }

    /**
     * True when the year-month label of time is not yet among the shown headers.
     */
    private fun isInsertHeader(time: String): Boolean {
        mouthList.forEach {
            if (it == DateUtils.formatYMTime(time)) {
                return false
            }
        }
        return true
    }

    /**
     * With a date, fetches that month's total and on success adds its header if it is new,
     * followed by newData. Without a date the bounds stay empty and the reply is only stored in
     * amountMap. On error a toast is shown.
     */
    private fun sumAmount(date: String?, newData: MutableList<RechargeBillInfo>?) {
        var first = ""
        var last = ""
        if (!date.isNullOrEmpty()) {
            first = DateUtils.getFirstDayofMonth(date)
            last = DateUtils.getLastDayOfMonth(date)
        }
        DataUtils.getRechargeAmont(App.get("ecard_id", 0L), first, last, object : PassCallback<Map<String, BigDecimal>>() {
            override fun onSuccess(data: Map<String, BigDecimal>?, code: String, msg: String) {
                if (date != null) {
                    if (isInsertHeader(date)) {
                        mouthList.add(DateUtils.formatYMTime(date))

                        // The key is getMonth plus one, padded to two digits, so a value of 2
                        // looks up "03"; a missing key shows 0.00.
                        val amontKey = DateUtils.getMonth(DateUtils.string2Date(date)) + 1
                        var amountValue = "消费：0.00"
                        if (data != null && data.isNotEmpty()) {
                            amountValue = "消费：" + (data[if (amontKey < 10) "0$amontKey" else "$amontKey"] ?: "0.00")

                        }
                        mAdapter.addData(
                            RechargeBillInfo(
                                1, DateUtils.formatYMTime(date), amountValue
                            )
                        )
                    }
                    if (newData != null) {
                        mAdapter.addData(newData)
                    }
                    mAdapter.notifyDataSetChanged()
                } else {
                    // A null or empty reply leaves an empty map, so getSumAmount falls back to
                    // 0.00.
                    amountMap = if (data.isNullOrEmpty()) mapOf() else data
                }
            }

            override fun onError(msg: String) {
                CustomToast.error(context, msg)
            }
        })
    }

    /**
     * Uses the same key rule as sumAmount but reads the cached amountMap, and formats the
     * BigDecimal with toString.
     */
    private fun getSumAmount(time: String): String {
        val amontKey = DateUtils.getMonth(DateUtils.string2Date(time)) + 1
        return amountMap[if (amontKey < 10) "0$amontKey" else "$amontKey"]?.toString() ?: "0.00"
    }

    private fun getFirstDayOfMonth(): String {
        val firstCalendar = Calendar.getInstance()
        // Start of the chosen month at 00:00:00; the trailing Z is a literal in the pattern, not a
        // time-zone conversion.
        firstCalendar.set(mCurrentYear, mCurrentMonth, 1, 0, 0, 0)
        firstCalendar.set(Calendar.DAY_OF_MONTH, 1)
        return DateUtils.date2String(firstCalendar.time, "yyyy-MM-dd'T'HH:mm:ss'Z'")
    }

    private fun getLastDayOfMonth(): String {
        val lastCalendar = Calendar.getInstance()
        lastCalendar.set(mCurrentYear, mCurrentMonth, 1, 23, 59, 59)
        // Day 1 was set together with year and month, so getActualMaximum measures the chosen
        // month. For February 2024 this gives the 29th at 23:59:59.
        lastCalendar.set(Calendar.DAY_OF_MONTH, lastCalendar.getActualMaximum(Calendar.DAY_OF_MONTH))
        return DateUtils.date2String(lastCalendar.time, "yyyy-MM-dd'T'HH:mm:ss'Z'")
    }

    /**
     * Advances the page before loading; the error path in initData rolls it back.
     */
    override fun onLoadMoreRequested() {
        mPage++
        initData()
    }
}
