/*
 * Shows one bus line's stops in a list, with live bus positions, and lets a signed-in passenger
 * save or remove favourite stops. Startup reads the intent extras and builds the adapter, then
 * initHeader binds the views and calls initData. initData loads saved stops before getLineInfo
 * loads the line. getLineInfo's success picks the current stop and calls refresh, which starts a
 * 10-second Timer that runs getData for bus positions. The fields sites, currentPosition,
 * collectSites and upOrDown are shared by these callbacks, and refresh, onPause and onResume
 * rebuild or cancel the timer with the activity lifecycle.
 */
package cn.com.syrabex.tripbus.ui.trip

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.com.syrabex.common.utils.DialogHelper
import cn.com.syrabex.common.utils.JsonUtils
import cn.com.syrabex.common.widget.CustomToast
import cn.com.syrabex.tripbus.App
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.adapter.LineDetailNewAdapter
import cn.com.syrabex.tripbus.base.BaseActivity
import cn.com.syrabex.tripbus.bean.CollectSite
import cn.com.syrabex.tripbus.bean.LineData
import cn.com.syrabex.tripbus.bean.NextSite
import cn.com.syrabex.tripbus.bean.SiteData
import cn.com.syrabex.tripbus.bean.User
import cn.com.syrabex.tripbus.http.HICallback
import cn.com.syrabex.tripbus.map.AMapUtil

import com.amap.api.maps2d.model.LatLng

import java.util.Timer
import java.util.TimerTask

import retrofit2.Call

class LineDetailNewActivity : BaseActivity() {
    /**
     * Stops of the loaded line in route order, replaced on each successful getLineInfo; indexes
     * into it are the adapter positions and currentPosition.
     */
    private var sites: List<SiteData>? = null
    /**
     * Stops the user has saved for this line and direction, loaded by initData before the line
     * itself; when it is null or empty, getLineInfo gives the adapter an empty list instead.
     */
    private var collectSites: java.util.ArrayList<CollectSite>? = null
    /**
     * Passenger coordinates from the "location" extra; startup finishes the activity when this is
     * missing, so later code unwraps it with !!.
     */
    private var passengerPoint: LatLng? = null
    private var timer: Timer? = null
    private var task: TimerTask? = null
    private val time = (1000 * 10).toLong() // 开启一个定时器 定时获取实时公交车的位置
    private var startSiteView: TextView? = null
    private var endSiteView: TextView? = null
    private var firstAndEndTime: TextView? = null
    private var firstSite: TextView? = null
    private var secondSite: TextView? = null
    private var thirdSite: TextView? = null
    private var firstDistance: TextView? = null
    private var secondDistance: TextView? = null
    private var thirdDistance: TextView? = null
    private var lastTime: TextView? = null
    private var locationIcon: ImageView? = null
    private var mUser: User? = null
    /**
     * Filled from the logged-in user in initData and sent with the collect and delete requests.
     */
    private var passengerId = ""
    private var lineId = ""
    private var lineName = ""
    /**
     * Direction code, toggled between "1" and "2" by the changeLine button and overwritten from
     * the first stop's upordown after each line load.
     */
    private var upOrDown = "1"
    private var lastSiteName = ""
    private lateinit var lineAdapter: LineDetailNewAdapter
    private var currentPoint: LatLng? = null
    // 当前位置
    private var currentPosition = -1
    /**
     * Nonzero makes the first getLineInfo query by passenger coordinates instead of direction; a
     * successful load resets it to 0, so direction toggles query by direction.
     */
    private var flag = 0
    /**
     * Set when onPause cancels the timer, so onResume knows it must call refresh; cleared again by
     * refresh.
     */
    private var isPause = false
    private val alphaAnimation1: AlphaAnimation = AlphaAnimation(1.0f, 0.0f)
    /**
     * 收藏站点
     */
    private fun addCollect(site: SiteData) {
        // Request body for saving a stop; site_order is sent as text, and lastSiteName is the
        // terminal stop taken from the last getLineInfo.
        val map = HashMap<String, String>()
        map["passengerId"] = passengerId
        map["lineId"] = lineId
        map["upordown"] = upOrDown
        map["siteId"] = site.site_id
        map["siteOrder"] = "${site.site_order}"
        map["lastSiteName"] = lastSiteName
        showProgressDialog("收藏中...")
        mService?.addSite(map)?.enqueue(object : HICallback() {
            override fun onError(call: Call<String>?, code: Int, message: String?) {
                dismissProgressDialog()
                message?.apply {
                    showErrorToast(message)
                }
            }

            override fun onSuccess(call: Call<String>?, response: String?) {
                dismissProgressDialog()
                showToast("收藏成功！")
                // RESULT_OK tells the opening screen that the saved stops changed; initData then
                // reloads saved stops and the line so the adapter shows the new state.
                setResult(Activity.RESULT_OK)
                initData()
            }
        })
    }

    /**
     * 删除收藏站点
     */
    private fun delCollect(site: CollectSite) {
        showProgressDialog("删除中...")
        mService?.delSite(site.plId, passengerId)?.enqueue(object : HICallback() {
            override fun onError(call: Call<String>?, code: Int, message: String?) {
                dismissProgressDialog()
                message?.apply {
                    showErrorToast(message)
                }
            }

            override fun onSuccess(call: Call<String>?, response: String?) {
                dismissProgressDialog()
                showToast("删除收藏成功！")
                // Same reload path as addCollect: the result flag is set and then saved stops and
                // line data are fetched again.
                setResult(Activity.RESULT_OK)
                initData()
            }
        })
    }

    /**
     * 销毁定时器
     */
    private fun destroyTimer() {
        // timer and task are both cancelled and cleared, so initTimer can always create fresh
        // ones; a cancelled java.util.Timer cannot schedule new tasks.
        timer?.apply {
            cancel()
            timer = null
        }
        task?.apply {
            cancel()
            task = null
        }
    }

    /**
     * 当前站点与公交车之间的距离
     */
    private fun distance4CurrentSiteAndBus(position: Int, nextSite: NextSite): Double {
        // Sums road-free straight-line distances from the bus's last reported stop to the watched
        // stop. Example with position 3 and currentPosition 5: d(bus point, site 3) + d(site 3,
        // site 4) + d(site 4, site 5). When position is after currentPosition, the loop is skipped
        // and 0 is returned.
        var distance = 0.0
        if (sites != null && sites!!.isNotEmpty()) {
            // Coordinates that do not parse as numbers become 0.0 instead of throwing.
            val nextSitePoint = LatLng(nextSite.lastst_lat.toDoubleOrNull()
                    ?: 0.0, nextSite.lastst_lon.toDoubleOrNull() ?: 0.0)
            if (position <= currentPosition) {
                for (i in position..currentPosition) {
                    val site: SiteData = sites!![i]
                    val sitePoint = LatLng(site.site_lat.toDoubleOrNull()
                            ?: 0.0, site.site_lon.toDoubleOrNull() ?: 0.0)
                    // Only the first segment starts at the bus's reported coordinates; every later
                    // segment joins two neighbouring stops, so i - 1 is always at least position.
                    distance += if (i == position) {
                        AMapUtil.getDistance(nextSitePoint, sitePoint).toDouble()
                    } else {
                        val preSite: SiteData = sites!![i - 1]
                        val preSitePoint = LatLng(preSite.site_lat.toDoubleOrNull()
                                ?: 0.0, preSite.site_lon.toDoubleOrNull() ?: 0.0)
                        AMapUtil.getDistance(preSitePoint, sitePoint).toDouble()
                    }
                }
            }
        }
        return distance / 1000 // 转化为KM
    }

    /**
     * 站点公交详情
     */
    private fun getData() {
        // Runs on the Timer thread every period; it only enqueues the request, and the results
        // update the adapter and the three bus rows.
        mService?.lineBus(lineId, upOrDown)?.enqueue(object : HICallback() {
            override fun onError(call: Call<String>?, code: Int, message: String?) {
                // On failure, the three bus rows are cleared and the adapter gets an empty bus
                // list, so stale buses disappear.
                val list = mutableListOf<NextSite>()
                list.clear()
                firstSite!!.text = ""
                firstDistance!!.text = ""
                secondSite!!.text = ""
                secondDistance!!.text = ""
                thirdSite!!.text = ""
                thirdDistance!!.text = ""
                lineAdapter.setBusList(list)
            }

            override fun onSuccess(call: Call<String>?, response: String?) {
                var list = JsonUtils.parseList(response, NextSite::class.java)
                if (list != null && list.isNotEmpty()) {
                    if (list.size > 1) {
                        // Buses are first ordered by NextSiteOrderComparator.
                        list.sortWith(NextSiteOrderComparator())
                    }
                    // Since j equals i on some pass, the site_id test always matches at least once
                    // for a non-empty list. With more than one bus, the list therefore ends up
                    // re-sorted by NextSiteTimeDescendingComparator, and list[0] below is its
                    // first entry.
                    for (i in 0..(list.size - 1)) {
                        val temp = list[i]
                        for (j in 0..(list.size - 1)) {
                            if (temp.site_id == list[j].site_id) {
                                if (list.size > 1) {
                                    list.sortWith(NextSiteTimeDescendingComparator())
                                }
                            }
                        }
                    }

                    // Rebuilds the bus list in route order: stops are walked in sites order and
                    // every bus at each stop is appended, so buses at stops not in sites are
                    // dropped.
                    val nsl = java.util.ArrayList<NextSite>()
                    if (sites != null && sites!!.isNotEmpty() && list.isNotEmpty()) {
                        for (i in 0..(sites!!.size - 1)) {
                            val temp = sites!!.get(i)
                            for (j in 0..(list.size - 1)) {
                                if (temp.site_id == list[j].site_id) {
                                    nsl.add(list[j])
                                }
                            }
                        }
                    }
                    // The time shown comes from the first bus after sorting, not from the
                    // route-ordered list.
                    lastTime?.text = "最后定位时间：${list[0].lastTime}"
                    lineAdapter.setBusList(nsl)
                    initSite(nsl)
                    locationIcon?.setBackgroundResource(R.drawable.location_nomal)
                } else {
                    locationIcon?.setBackgroundResource(R.drawable.location_faild)
                }
                (locationIcon!!.background as AnimationDrawable).start()
            }
        })
    }

    /**
     * 站点监控信息
     */
    private fun getLineInfo() {
        val map = HashMap<String, String>()
        map.clear()
        // First load can locate the line from the passenger's coordinates when flag is nonzero;
        // otherwise line id and direction select it.
        if (flag == 0) {
            map["line_id"] = lineId
            map["upordown"] = upOrDown
        } else {
            map["line_id"] = lineId
            map["lon"] = "${passengerPoint!!.longitude}"
            map["lat"] = "${passengerPoint!!.latitude}"
        }
        mService?.lineDetail(map)?.enqueue(object : HICallback() {
            override fun onError(call: Call<String>?, code: Int, message: String?) {
                message?.apply {
                    showErrorToast(message)
                }
                dismissProgressDialog()
                // A failed line load closes the screen rather than leaving an empty list.
                finish()
            }

            override fun onSuccess(call: Call<String>?, response: String?) {
                val list = JsonUtils.parseList(response, LineData::class.java)
                if (list.isNotEmpty() && list[0].sites.isNotEmpty()) {
                    val data = list[0]
                    sites = data.sites
                    if (sites!!.isNotEmpty()) {
                        //存储 上行 下行点 收藏站点使用
                        upOrDown = sites!![0].upordown
                    }
                    // From here on, every reload, such as a direction toggle or a collect change,
                    // queries by line id and direction.
                    flag = 0
                    lineName = data.line_name
                    // The last stop in route order is the terminal; it is shown in the header and
                    // sent with collect requests.
                    lastSiteName = sites!![sites!!.size - 1].site_name
                    val startPoint = sites!![0].site_name

                    startSiteView!!.text = startPoint
                    endSiteView!!.text = lastSiteName
                    // For tenant code 4913 and two particular line ids, fixed first and last times
                    // replace the server's. They are still shown only when the server sends both
                    // times for the direction.
                    if (App.get("tenant_code", "") == "4913" && data.line_id == ("b00a1ee39e6640e9b187be2219e96ca0")) {
                        if (upOrDown == "1") {
                            if (data.up_begin_time != null && data.up_edn_time != null) {
                                firstAndEndTime!!.text = "首末班：AM 5:10-9:00      PM 16:10-20:30"
                            }
                        } else {
                            if (data.down_begin_time != null && data.down_edn_time != null) {
                                firstAndEndTime!!.text = "首末班：AM 6:30-10:20      PM 17:30-21:50"
                            }
                        }
                    } else if (App.get("tenant_code", "") == "4913" && data.line_id == "f7c1029129aa405a8d7419ef15ae4c1a") {
                        if (upOrDown == "1") {
                            if (data.up_begin_time != null && data.up_edn_time != null) {
                                firstAndEndTime!!.text = "首末班：AM 6:30-9:30      PM 16:30-19:30"
                            }
                        } else {
                            if (data.down_begin_time != null && data.down_edn_time != null) {
                                firstAndEndTime!!.text = "首末班：AM 7:10-10:10      PM 17:10-20:10"
                            }
                        }
                    } else {
                        if (upOrDown == "1") {
                            if (data.up_begin_time != null && data.up_edn_time != null) {
                                firstAndEndTime!!.text = "首末班：" + data.up_begin_time + "-" + data.up_edn_time
                            }
                        } else {
                            if (data.down_begin_time != null && data.down_edn_time != null) {
                                firstAndEndTime!!.text = "首末班：" + data.down_begin_time + "-" + data.down_edn_time
                            }
                        }
                    }
                    if (collectSites == null || collectSites!!.isEmpty()) {
                        collectSites = arrayListOf()
                    }
                    /**
                     * 绑定适配器
                     */
                    lineAdapter.setLineInfo(collectSites!!)
                    lineAdapter.setNewData(sites)

                    // 存储最新位置
                    val parameter = intent.getStringExtra("order")
                    // Without an "order" extra, the stop nearest the passenger is chosen. With
                    // one, the stop whose site_order equals it is chosen; if none matches,
                    // currentPosition keeps its previous value.
                    if (parameter == null || parameter.isEmpty()) {
                        currentPosition = getMinPosition(passengerPoint, sites!!)
                    } else {
                        for (i in 0..(sites!!.size - 1)) {
                            val site = sites!![i]
                            // toInt throws if the extra is not a number.
                            if (parameter.toInt() == site.site_order) {
                                currentPosition = i
                                currentPoint = LatLng(site.site_lat.toDoubleOrNull()
                                        ?: 0.0, site.site_lon.toDoubleOrNull() ?: 0.0)
                            }
                        }
                    }
                    lineAdapter.setCurrentPosition(currentPosition)
                    dismissProgressDialog()

                    // Restarts polling now that sites is filled; initTimer does nothing while
                    // sites is null or empty.
                    refresh()
                } else {
                    CustomToast.info(getContext(), "亲，没有获取到数据！")

                    /**
                     * 绑定适配器
                     */
                    lineAdapter.setNewData(null)
                    resetSite(true)

                    dismissProgressDialog()
                }
            }
        })
    }

    /**
     * 找离定位地址最近的位置 用于站点定位
     */
    private fun getMinPosition(point: LatLng?, sites: List<SiteData>): Int {
        // Picks the stop that SiteDistanceComparator ranks smallest relative to the passenger,
        // stores its coordinates in currentPoint and returns its index. indexOf returns -1 when
        // minWith yields null, which happens only for an empty list.
        val site = sites.minWith(SiteDistanceComparator(point!!))
        if (site != null) {
            val x: Double = site.site_lat.toDouble()
            val y: Double = site.site_lon.toDouble()
            currentPoint = LatLng(x, y)
        }
        return sites.indexOf(site)
    }

    /**
     * 获取站点数据 先收藏后站点信息
     */
    private fun initData() {
        // Saved stops must be loaded before the line, so they are fetched first and getLineInfo
        // runs from their success callback; guests skip straight to getLineInfo.
        val loading = getString(R.string.loading_txt)
        showProgressDialog(loading)
        if (mUser != null) {
            passengerId = mUser?.passengerId ?: ""
            mService?.siteList(
                passengerId,
                App.get("city_code", ""),
                lineId,
                upOrDown)?.enqueue(object : HICallback() {
                override fun onError(call: Call<String>?, code: Int, message: String?) {
                    // A failed saved-stop load stops the chain here: getLineInfo is not called and
                    // the header is cleared.
                    CustomToast.info(getContext(), "亲，没有获取到数据！")
                    dismissProgressDialog()
                    resetSite(true)
                }

                override fun onSuccess(call: Call<String>?, response: String?) {
                    collectSites = JsonUtils.json2List(response, CollectSite::class.java)
                    getLineInfo()
                }
            })
        } else {
            getLineInfo()
        }
    }

    /**
     * 构建Header
     */
    private fun initHeader() {
        startSiteView = findViewById<View>(R.id.startSite) as TextView
        endSiteView = findViewById<View>(R.id.endSite) as TextView
        firstAndEndTime = findViewById<View>(R.id.firstAndEndTime) as TextView
        val changeLine = findViewById<View>(R.id.changeLine) as ImageView
        // Flipping direction reloads saved stops and line data for the new direction; the timer
        // keeps running with the old sites until getLineInfo calls refresh.
        changeLine.setOnClickListener {
            upOrDown = if (upOrDown == "1") "2" else "1"
            initData()
        }

        firstSite = findViewById<View>(R.id.first_sites) as TextView
        firstDistance = findViewById<View>(R.id.first_distance) as TextView
        secondSite = findViewById<View>(R.id.second_sites) as TextView
        secondDistance = findViewById<View>(R.id.second_distance) as TextView
        thirdSite = findViewById<View>(R.id.third_sites) as TextView
        thirdDistance = findViewById<View>(R.id.third_distance) as TextView
        lastTime = findViewById<View>(R.id.lastTime) as TextView
        locationIcon = findViewById<View>(R.id.icon_loction) as ImageView
        (locationIcon!!.background as AnimationDrawable).start()

        initData()
    }

    /**
     * 初始化下面3个站点
     */
    private fun initSite(selectedSites: List<NextSite>) {
        // Rows are cleared first, so slots with no matching bus stay empty.
        firstSite!!.text = ""
        firstDistance!!.text = ""
        secondSite!!.text = ""
        secondDistance!!.text = ""
        thirdSite!!.text = ""
        thirdDistance!!.text = ""

        // No watched stop, no buses, or no stops means nothing to show.
        if (currentPosition < 0 || selectedSites.isEmpty() || sites == null || sites!!.isEmpty()) {
            resetSite()
        } else {
            var count = 0
            // selectedSites is in route order, so walking it backwards looks at the buses furthest
            // along the route first. For each bus, the stops from currentPosition back to the line
            // start are scanned for its site_id. Buses past the watched stop are never matched.
            for (i in selectedSites.size - 1 downTo 0) {
                val site = selectedSites[i]
                for (j in currentPosition downTo 0) {
                    // At most three rows are filled; once count reaches 3, every inner loop breaks
                    // at once.
                    if (count in 0..2) {
                        val site1 = sites!![j]
                        var originSite0: NextSite? = null
                        if (site.site_id == site1.site_id) {
                            originSite0 = site
                        }
                        originSite0?.apply {
                            when (count) {
                                0 -> {
                                    // Stop count includes both ends. Example: with the watched
                                    // stop at 5 and the bus at stop 3, 5 - 3 + 1 gives "3站".
                                    firstSite!!.text = "${currentPosition - j + 1}站"
                                    firstDistance!!.text = "${distance4CurrentSiteAndBus(j, this)}km"
                                }
                                1 -> {
                                    secondSite!!.text = "${currentPosition - j + 1}站"
                                    secondDistance!!.text = "${distance4CurrentSiteAndBus(j, this)}km"
                                }
                                2 -> {
                                    thirdSite!!.text = "${currentPosition - j + 1}站"
                                    thirdDistance!!.text = "${distance4CurrentSiteAndBus(j, this)}km"
                                }
                            }
                            count++
                        }
                    } else {
                        break
                    }
                }
            }
        }
    }

    /**
     * 刷新监控定时器
     */
    private fun initTimer() {
        // Without stops there is nothing to poll, so timer stays null and refresh's
        // timer?.schedule call is skipped.
        if (sites == null || sites!!.isEmpty()) {
            return
        }
        // Only builds the pair; refresh does the scheduling, so each refresh gets a Timer that has
        // never been cancelled.
        timer = Timer()
        task = object : TimerTask() {
            override fun run() {
                getData()
            }
        }
    }

    private fun isCollect(siteId: String?): CollectSite? {
        // Finds the saved record whose siteId equals the given id, or null when nothing is saved;
        // the record's plId is what delCollect sends.
        return if (collectSites == null || collectSites!!.isEmpty()) {
            null
        } else {
            collectSites!!.firstOrNull { it.siteId == siteId }
        }
    }

    /**
     * 重置站序
     */
    private fun resetSite(resetAll: Boolean = false) {
        // Only the three bus rows are cleared by default; resetAll also blanks the header texts.
        if (resetAll) {
            startSiteView!!.text = ""
            endSiteView!!.text = ""
            firstAndEndTime!!.text = ""
        }
        firstSite!!.text = ""
        firstDistance!!.text = ""
        secondSite!!.text = ""
        secondDistance!!.text = ""
        thirdSite!!.text = ""
        thirdDistance!!.text = ""
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_line_detail_new
    }

    override fun initData(savedInstanceState: Bundle?) {
        initActionBar(findViewById(R.id.include), R.drawable.icon_black_back)
        // The title extra is also forwarded to LineDetailMapActivity when the map button is
        // tapped.
        lineName = intent.getStringExtra("title")
        setToolBarTitle(findViewById(R.id.toolbar_title), lineName)

        // Missing extras keep the field defaults: an empty line id and direction "1".
        lineId = intent.getStringExtra("id") ?: lineId
        upOrDown = intent.getStringExtra("position") ?: upOrDown

        mUser = mLoginManager?.user
        passengerPoint = intent.getParcelableExtra("location")
        flag = intent.getIntExtra("flag", 0)

        // Nearest-stop search and coordinate queries need the passenger point, so the screen
        // closes before any views or requests are set up.
        if (passengerPoint == null) {
            showToast("对不起，没有获取到当前坐标！")
            finish()
            return
        }

        val recycler = findViewById<RecyclerView>(R.id.lineRecycler)
        recycler.layoutManager = LinearLayoutManager(getContext(),
            LinearLayoutManager.VERTICAL, false)

        // The adapter is created before initHeader starts the network chain, because the callbacks
        // use the lateinit lineAdapter.
        lineAdapter = LineDetailNewAdapter(R.layout.item_line_detail_new)
        // Tapping a row makes it the watched stop. Its bus rows are cleared, and refresh polls
        // again at once.
        lineAdapter.setOnItemClickListener { adapter, view, position ->
            with(adapter.getItem(position) as SiteData) {
                currentPosition = position
                currentPoint = LatLng(site_lat.toDoubleOrNull() ?: 0.0, site_lon.toDoubleOrNull() ?: 0.0)
                lineAdapter.setCurrentPosition(currentPosition)
                resetSite()
                refresh()
            }
        }

        // Save and remove prompts are wired only for a signed-in user; guests get no collect
        // listener.
        mUser?.apply {
            lineAdapter.setOnCollectChangeListener(object : LineDetailNewAdapter.OnCollectChangeListener {
                override fun onCollectChange(mSite: SiteData) {
                    // A stop already saved asks to remove it; otherwise it asks to save it. Both
                    // paths show a confirm dialog with the stop name.
                    val collected = isCollect(mSite.site_id)
                    (if (collected != null) {
                        DialogHelper.getConfirmDialog(getContext(),
                            "请问您是否取消收藏\"" + mSite.site_name + "\"站点？",
                            false,
                            DialogInterface.OnClickListener { dialog, which ->
                                dialog.dismiss()
                                delCollect(collected)
                            })
                    } else {
                        DialogHelper.getConfirmDialog(getContext(),
                            "请问您是否收藏\"" + mSite.site_name + "\"站点？",
                            false,
                            DialogInterface.OnClickListener { dialog, _ ->
                                dialog.dismiss()
                                addCollect(mSite)
                            })
                    }).show()
                }
            })
        }
        val lineMap = findViewById<ImageView>(R.id.line_map)
        // Binds the adapter to the RecyclerView whose layout manager was set above.
        lineAdapter.bindToRecyclerView(findViewById(R.id.lineRecycler))
        lineMap.setOnClickListener {
            startActivity(Intent(getContext(), LineDetailMapActivity::class.java)
                .putExtra("location", passengerPoint)
                .putExtra("id", lineId)
                .putExtra("position", upOrDown)
                .putExtra("title", lineName))
        }

        // Runs last: it binds the header views that the network callbacks write to, and it starts
        // the first load.
        initHeader()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops polling when the screen is gone; refresh also checks isDestroyed for callbacks
        // that arrive later.
        destroyTimer()
        alphaAnimation1.cancel()
    }

    override fun onPause() {
        super.onPause()
        // Only the Timer is cancelled here; task is left, and refresh later replaces both.
        if (!isPause) {
            isPause = true
            timer?.cancel()
        }
    }

    override fun onResume() {
        super.onResume()
        // The first onResume after start is skipped because isPause is false; the first refresh
        // comes from getLineInfo.
        if (isPause) {
            refresh()
        }
    }

    fun refresh() {
        if (isDestroyed) return // 界面已关闭(如请求返回较晚)，不再开始刷新
        // Old timer and task are discarded before new ones are built, so only one polling task
        // runs at a time.
        destroyTimer()
        initTimer()
        // First run is immediate (delay 0) and then every 10 seconds; if initTimer left timer
        // null, the safe call skips the whole call, including task!!.
        timer?.schedule(task!!, 0, time)
        isPause = false
    }
}
