/*
 * Shows one bus line on a 2D map and keeps the live bus positions on it up to date. The stations
 * passed in the launching intent are sorted by order and reduced to non-virtual stops that have
 * coordinates. They are then drawn once as a line overlay. A timer then polls the service every
 * ten seconds, and each reply replaces all bus markers with the reported positions. Polling is
 * cancelled on pause and rebuilt on resume, with isPause recording whether a resume must restart
 * it, and every lifecycle call is forwarded to the map view.
 */
package cn.com.syrabex.tripbus.ui.trip

import android.os.Bundle
import android.text.TextUtils
import cn.com.syrabex.common.utils.JsonUtils
import cn.com.syrabex.common.utils.log.HILog
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.base.BaseActivity
import cn.com.syrabex.tripbus.bean.NextSite
import cn.com.syrabex.tripbus.bean.SiteData
import cn.com.syrabex.tripbus.http.HICallback
import cn.com.syrabex.tripbus.map.BusLineItem
import cn.com.syrabex.tripbus.map.overlay.BusLineOverlay
import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.model.BitmapDescriptorFactory
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.Marker
import com.amap.api.maps2d.model.MarkerOptions
import com.amap.api.services.busline.BusStationItem
import com.amap.api.services.core.LatLonPoint
import kotlinx.android.synthetic.main.activity_line_map.*
import retrofit2.Call
import java.util.Timer
import java.util.TimerTask

/**
 * 地图界面
 */
class LineMapActivity : BaseActivity() {

    /**
     * Bus markers from the latest poll; emptied and refilled on each reply so stale positions
     * never stay on the map.
     */
    private val markers = arrayListOf<Marker>()
    private lateinit var mSites: List<SiteData>
    private lateinit var mUpOrDown: String
    private lateinit var mLineId: String
    private lateinit var aMap: AMap

    /**
     * Polling period in milliseconds: 10 * 1000 = 10000, so ten seconds between requests, the
     * first one sent at once.
     */
    private val time: Long = 10 * 1000

    /**
     * Set when onPause cancels the timer; onResume restarts polling only when it is true, and
     * refresh clears it again.
     */
    private var isPause = false

    private var timer: Timer? = null

    private var task: TimerTask? = null

    private var showTraffic = false

    /**
     * 公交线路添加
     */
    private fun addData2Map(it: BusLineItem) {
        val busLineOverlay = BusLineOverlay(context, aMap, it)
        busLineOverlay.removeFromMap()
        busLineOverlay.addToMap()
        busLineOverlay.zoomToSpan()
    }

    private fun addMarkersToMap(point: LatLng, plate: String?) {
        val option = MarkerOptions()
            .position(point)
            .snippet(plate)
            .draggable(false)
            .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_map_bus))
        val addMarker = aMap.addMarker(option)
        markers.add(addMarker)
    }

    private fun destroyTimer() {
        timer?.cancel()
        timer = null

        task?.cancel()
        task = null
    }

    /**
     * 地图添加数据
     */
    private fun drawLine() {
        val points = arrayListOf<LatLonPoint>()
        val busStations = arrayListOf<BusStationItem>()

        if (mSites.isNotEmpty()) {
            HILog.e(mSites.toString())
            // Sorting by site_order makes the drawn line follow the stop sequence, and reassigning
            // keeps the sorted list in mSites.
            mSites = mSites.sortedBy { it.site_order }
            mSites.forEach {
                if (TextUtils.equals(it.is_virtual, "0")) {
                    if (!TextUtils.isEmpty(it.site_lat) && !TextUtils.isEmpty(it.site_lon)) {
                        val lat = it.site_lat.toDouble()
                        val lon = it.site_lon.toDouble()

                        val latLonPoint = LatLonPoint(lat, lon)
                        points.add(latLonPoint)

                        val busStationItem = BusStationItem()
                        busStationItem.latLonPoint = latLonPoint
                        busStationItem.busStationId = it.site_id
                        busStationItem.busStationName = it.site_name
                        busStations.add(busStationItem)
                    }
                }
            }
            addData2Map(BusLineItem().apply {
                this.points = points
                this.busStations = busStations
            })
        } else {
            // With no sites there is nothing to draw, so the screen reports it and closes;
            // initTimer then builds no timer either.
            showErrorToast("没有获取到线路数据！")
            finish()
        }
    }

    private fun getData() {
        // Called from the timer task; if mService or the call is null, that poll does nothing, and
        // errors leave the old markers as they are.
        mService?.lineBus(mLineId, mUpOrDown)?.enqueue(object : HICallback() {
            override fun onSuccess(call: Call<String>, data: String) {
                val nextSites: List<NextSite> = JsonUtils.parseList(data, NextSite::class.java)
                initData(nextSites)
            }

            override fun onError(call: Call<String>, code: Int, msg: String) {

            }
        })
    }

    private fun initData(nextSites: List<NextSite>) {

        // All previous markers are taken off the map before the new ones are added; a bus without
        // both coordinates gets no marker.
        markers.forEach {
            it.remove()
        }
        markers.clear()
        nextSites.forEach {
            if (!TextUtils.isEmpty(it.lastst_lat) && !TextUtils.isEmpty(it.lastst_lon)) {
                val lat = it.lastst_lat.toDouble()
                val lon = it.lastst_lon.toDouble()
                val latLonPoint = LatLng(lat, lon)
                addMarkersToMap(latLonPoint, it.plate)
            }
        }
    }

    private fun initTimer() {
        // For an empty site list, timer and task stay null, so refresh schedules nothing.
        if (mSites.isNotEmpty()) {
            timer = Timer()
            task = object : TimerTask() {
                override fun run() {
                    getData()
                }
            }
        }
    }

    private fun refresh() {
        // A cancelled java.util.Timer or TimerTask cannot be scheduled again, so each refresh
        // discards both and builds fresh ones before scheduling.
        destroyTimer()
        initTimer()
        timer?.schedule(task, 0, time)
        isPause = false
    }

    private fun setUpMap() {
        val uiSettings = aMap.uiSettings
        uiSettings.isZoomControlsEnabled = false
    }

    override fun getLayoutId(): Int = R.layout.activity_line_map

    override fun initData(savedInstanceState: Bundle?) {
        // The map view must receive onCreate with the saved state before its map is read.
        mapView.onCreate(savedInstanceState)
        aMap = mapView.map
        // The extras "data", "upordown" and "id" supply the sites for drawLine and the direction
        // and line id for getData.
        mSites = intent.getParcelableArrayListExtra("data")
        mUpOrDown = intent.getStringExtra("upordown")
        mLineId = intent.getStringExtra("id")
        initActionBar(include, R.drawable.icon_black_back)
        setToolBarTitle(toolbar_title, R.string.map_waiting)

        // Each tap flips the traffic layer and swaps the icon: blue when traffic is on, gray when
        // off.
        traffic.setOnClickListener {
            showTraffic = if (showTraffic) {
                traffic.setImageResource(R.drawable.ic_traffic_gray)
                false
            } else {
                traffic.setImageResource(R.drawable.ic_traffic_blue)
                true
            }
            aMap.isTrafficEnabled = showTraffic
        }

        // The line is drawn before polling starts, and refresh runs even after drawLine has called
        // finish, relying on initTimer's empty check.
        setUpMap()
        drawLine()
        refresh()
    }

    override fun onDestroy() {
        super.onDestroy()
        mapView.onDestroy()
        // Stops polling so no request is sent after the activity is gone.
        destroyTimer()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
        if (!isPause) {
            isPause = true
            // Only the timer is cancelled here; the task stays referenced until the next refresh
            // replaces both.
            timer?.cancel()
        }
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
        if (isPause) {
            refresh()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView.onSaveInstanceState(outState)
    }
}
