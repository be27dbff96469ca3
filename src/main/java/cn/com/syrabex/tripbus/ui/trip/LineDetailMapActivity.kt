/*
 * Shows one bus line as a route on an AMap 2D map and keeps live bus markers on it. initData reads
 * the line title, id and direction from the intent, sets up the MapView, asks for the line's
 * stations once, and starts the icon blink. Once stations arrive, the route is drawn between the
 * first and last station and a Timer starts polling bus positions. Each poll clears the current
 * markers and adds new ones for buses at known stations. The Timer, the animation and the MapView
 * are released in onDestroy.
 */
package cn.com.syrabex.tripbus.ui.trip

import android.os.Bundle
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar

import cn.com.syrabex.common.utils.JsonUtils
import cn.com.syrabex.common.widget.CustomToast
import cn.com.syrabex.tripbus.App
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.base.BaseActivity
import cn.com.syrabex.tripbus.bean.LineData
import cn.com.syrabex.tripbus.bean.NextSite
import cn.com.syrabex.tripbus.bean.SiteData
import cn.com.syrabex.tripbus.http.HICallback
import cn.com.syrabex.tripbus.map.AMapUtil
import cn.com.syrabex.tripbus.map.BusLineItem
import cn.com.syrabex.tripbus.map.overlay.BusRouteOverlay

import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.MapView
import com.amap.api.maps2d.model.BitmapDescriptorFactory
import com.amap.api.maps2d.model.Marker
import com.amap.api.maps2d.model.MarkerOptions
import com.amap.api.maps2d.model.MyLocationStyle
import com.amap.api.services.busline.BusStationItem
import com.amap.api.services.core.LatLonPoint

import java.util.Timer
import java.util.TimerTask

import retrofit2.Call

class LineDetailMapActivity : BaseActivity() {

    private var lineId = ""
    /**
     * Set in initData(sites) from the first station; it must be assigned before addOverlay2Map
     * builds the overlay.
     */
    private lateinit var mEndPoint: LatLonPoint
    private var lineName = ""
    private lateinit var mStartPoint: LatLonPoint
    private var task: TimerTask? = null
    private var timer: Timer? = null
    /**
     * Station list from the line-detail response; getData uses its order to filter and order bus
     * results, and stays null until that response succeeds.
     */
    private var sites: List<SiteData>? = null
    /**
     * Poll period in milliseconds (10 s) passed to Timer.schedule.
     */
    private val time = 10000L
    /**
     * Direction sent as both "upordown" and the lineBus argument; stays "1" when the intent has no
     * "position" extra.
     */
    private var upOrDown = "1"
    private lateinit var aMap: AMap
    /**
     * Markers from the last poll, removed by removeAllMaker before new ones are added.
     */
    private val markerList = ArrayList<Marker>()
    private val alphaAnimation1 = AlphaAnimation(1f, 0f)

    override fun getLayoutId() = R.layout.activity_line_detail_map

    override fun onDestroy() {
        super.onDestroy()
        destroyTimer()
        alphaAnimation1.cancel()
        findViewById<MapView>(R.id.line_detail_mapView).onDestroy()
    }

    override fun onPause() {
        super.onPause()
        findViewById<MapView>(R.id.line_detail_mapView).onPause()
    }

    override fun onResume() {
        super.onResume()
        findViewById<MapView>(R.id.line_detail_mapView).onResume()
    }

    override fun initData(savedInstanceState: Bundle?) {
        // 顶部固定工具条
        initActionBar(findViewById<Toolbar>(R.id.line_detail_maptop), R.drawable.icon_black_back)
        lineName = intent.getStringExtra("title")
        setToolBarTitle(findViewById<AppCompatTextView>(R.id.toolbar_title), lineName)
        lineId = intent.getStringExtra("id") ?: lineId
        upOrDown = intent.getStringExtra("position") ?: upOrDown
        // MapView.onCreate has to run before reading map, or the later onResume/onPause/onDestroy
        // forwarding has no created view behind it.
        findViewById<MapView>(R.id.line_detail_mapView).onCreate(savedInstanceState)
        aMap = findViewById<MapView>(R.id.line_detail_mapView).map
        setupMap()
        getLineInfo()
        starGlitter()
    }

    private fun addBusMaker(sites: List<NextSite>) {
        for (i in sites) {
            val latPoint = LatLonPoint(i.lastst_lat.toDouble(), i.lastst_lon.toDouble())
            // The marker title carries the arrival text from formatTime, e.g. "180000" gives
            // "3分钟".
            val time = formatTime(i.time)
            val marker = aMap.addMarker(
                MarkerOptions()
                    .position(AMapUtil.convertToLatLng(latPoint))
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_map_bus))
                    .title(time)
            )
            markerList.add(marker)
        }
    }

    private fun addOverlay2Map(lines: ArrayList<BusLineItem>) {
        val overlay = BusRouteOverlay(App.getContext(), aMap, lines, mStartPoint, mEndPoint)
        // Clears whatever this overlay has drawn, then draws the single line and moves the camera
        // to fit it.
        overlay.removeFromMap()
        overlay.addToMapOneLine()
        overlay.zoomToSpan()
    }

    /**
     * Cancels and nulls both objects, so calling this again, or before initTimer ever ran, does
     * nothing.
     */
    private fun destroyTimer() {
        timer?.cancel()
        timer = null
        task?.cancel()
        task = null
    }

    /**
     * Treats time as milliseconds and drops any fraction after "." before parsing. Blank input or
     * anything under one minute gives "即将到站". Otherwise whole units are used: under an hour gives
     * minutes, under a day gives hours, under 30 days divides by a week, under 365 days gives
     * 30-day months, and above that gives years. For example, "5400000.7" becomes 5400000, which
     * gives 90分钟.
     */
    private fun formatTime(time: String): String {
        val result = "即将到站"
        if (time.isBlank()) return result
        val sub = if (time.contains(".")) {
            time.substring(0, time.indexOf("."))
        } else {
            time
        }
        val longTime = sub.toLong()
        if (longTime < 60000L) return result
        if (longTime < 3600000L) {
            return String.format(
                "%d%s",
                longTime / 60000L,
                "分钟"
            )
        }
        if (longTime < 86400000L) {
            return String.format(
                "%d%s",
                longTime / 3600000L,
                "小时"
            )
        }
        if (longTime < 2592000000L) {
            return String.format(
                "%d%s",
                longTime / 604800000L,
                "周"
            )
        }
        if (longTime < 31536000000L) {
            return String.format(
                "%d%s",
                longTime / 2592000000L,
                "月"
            )
        }
        return String.format("%d年", longTime / 31536000000L)
    }

    private fun getData() {
        // Runs from the Timer task; an error is ignored, so the markers from the previous poll
        // stay on the map.
        mService?.lineBus(lineId, upOrDown)
            ?.enqueue(object : HICallback() {
                override fun onError(call: Call<String?>, code: Int, msg: String?) {

                }

                override fun onSuccess(call: Call<String?>, data: String?) {
                    findViewById<ImageView>(R.id.line_detail_loction_icon).setImageResource(R.drawable.icon_location_blue)
                    val results = JsonUtils.parseList(data, NextSite::class.java)
                    // No buses turns the location icon red and leaves the old markers in place.
                    if (results.isNullOrEmpty()) {
                        findViewById<ImageView>(R.id.line_detail_loction_icon).setImageResource(R.drawable.icon_location_red)
                        return
                    } else {
                        // Puts the buses in ascending site_order before they are matched to
                        // stations.
                        if (results.size > 1) results.sortBy {
                            it.site_order
                        }
                    }
                    val resultList = ArrayList<NextSite>()
                    sites?.let { list ->
                        if (list.isNotEmpty() && results.isNotEmpty()) {
                            // Walks the stations in line order and keeps every bus whose site_id
                            // matches, except at the first station (a == 0). For example, with
                            // stations [A, B, C] and buses at A and C, only C's bus is kept.
                            for (a in 0..list.lastIndex) {
                                for (b in results) {
                                    if (list[a].site_id == b.site_id && a!= 0) {
                                        resultList.add(b)
                                    }
                                }
                            }
                        }
                    }

                    // Old markers go even when resultList is empty, so no bus at a station other
                    // than the first leaves the map with no markers.
                    removeAllMaker()
                    addBusMaker(resultList)
                }
            })
    }

    // 获取线路详情
    private fun getLineInfo() {
        val params = HashMap<String, String>()
        params["line_id"] = lineId
        params["upordown"] = upOrDown
        mService?.lineDetail(params)
            ?.enqueue(object : HICallback() {
                override fun onError(call: Call<String?>, code: Int, msg: String?) {
                    msg?.let { showErrorToast(it) }
                    dismissProgressDialog()
                    // Any failure to load the line closes the screen.
                    finish()
                }

                override fun onSuccess(call: Call<String?>, data: String?) {
                    val results = JsonUtils.parseList(data, LineData::class.java)
                    // Stops here if the activity closed while the request was running, so no Timer
                    // is started after onDestroy.
                    if (isDestroyed) return // 界面已关闭，不再开始刷新
                    // Only the first LineData is used, and only if it has at least one station.
                    if (results.isNotEmpty() && !results[0].sites.isNullOrEmpty()) {
                        val lineData = results[0]
                        sites = lineData.sites

                        initData(sites as ArrayList<SiteData>)
                        initTimer()
                        // Zero delay makes the first poll happen at once, then every time
                        // milliseconds.
                        timer?.schedule(task, 0, time)
                    } else {
                        CustomToast.info(mContext, "亲，没有获取到数据！")
                    }
                    dismissProgressDialog()
                }
            })
    }

    /**
     * Builds one BusLineItem that holds every station in list order. The first station becomes the
     * start and the last the end; with a single station both are the same point.
     */
    private fun initData(sites: ArrayList<SiteData>) {
        val lineItems = ArrayList<BusLineItem>()
        val lineItem = BusLineItem()
        val points = ArrayList<LatLonPoint>()
        val busStations = ArrayList<BusStationItem>()
        for (i in 0..sites.lastIndex) {
            val site = sites[i]
            val point = LatLonPoint(site.site_lat.toDouble(), site.site_lon.toDouble())
            if (i == 0) {
                mStartPoint = point
            }
            if (i == sites.size - 1) {
                mEndPoint = point
            }
            val busStation = BusStationItem()
            busStation.latLonPoint = point
            busStation.busStationName = site.site_name
            points.add(point)
            busStations.add(busStation)
        }
        lineItem.busStations = busStations
        lineItem.points = points
        lineItems.add(lineItem)
        addOverlay2Map(lineItems)
    }

    private fun initTimer() {
        // A new Timer is made on each call; getData then runs on that Timer's background thread.
        timer = Timer()
        task = object : TimerTask() {
            override fun run() {
                getData()
            }
        }
    }

    private fun removeAllMaker() {
        if (markerList.size > 0) {
            for (m in markerList) {
                m.remove()
            }
        }
    }

    // 设置地图属性
    private fun setupMap() {
        val myLocationStyle = MyLocationStyle()
        // A location style is set, but the location layer is turned off below and both map buttons
        // are hidden.
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE)
        aMap.setMyLocationStyle(myLocationStyle)
        aMap.uiSettings.isMyLocationButtonEnabled = false
        aMap.uiSettings.isZoomControlsEnabled = false
        aMap.isMyLocationEnabled = false
    }

    // 定位图标闪烁动画
    private fun starGlitter() {
        // Fades the icon from opaque to transparent over one second and restarts at full opacity
        // forever, until onDestroy cancels it.
        alphaAnimation1.duration = 1000
        alphaAnimation1.repeatCount = Animation.INFINITE
        alphaAnimation1.repeatMode = Animation.RESTART
        val imageViewac = findViewById<ImageView>(R.id.line_detail_loction_icon)
        imageViewac.setAnimation(alphaAnimation1)
        alphaAnimation1.start()
    }
}
