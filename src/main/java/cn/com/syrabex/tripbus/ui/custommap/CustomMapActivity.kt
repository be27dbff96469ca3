/*
 * Shows a map that tracks a bus heading toward a given point. It reads a line id and a point from
 * the intent, marks the point, then polls the server on a timer for the bus state. Each non-empty
 * reply starts an asynchronous driving route search from the bus to the point. The route callback
 * replaces the one route polyline, fits the camera to it and redraws the bus marker. The timer is
 * cancelled on pause and rebuilt by refresh, and isPause records which of the two states applies.
 */
package cn.com.syrabex.tripbus.ui.custommap

import android.graphics.Color
import android.os.Bundle
import cn.com.syrabex.common.utils.JsonUtils
import cn.com.syrabex.common.widget.CustomToast
import cn.com.syrabex.tripbus.App
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.base.BaseActivity
import cn.com.syrabex.tripbus.bean.BusStateInfo
import cn.com.syrabex.tripbus.http.CustomizationApi
import cn.com.syrabex.tripbus.http.HICallback
import cn.com.syrabex.tripbus.map.AMapUtil
import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.model.BitmapDescriptorFactory
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.LatLngBounds
import com.amap.api.maps2d.model.Marker
import com.amap.api.maps2d.model.MarkerOptions
import com.amap.api.maps2d.model.MyLocationStyle
import com.amap.api.maps2d.model.Polyline
import com.amap.api.maps2d.model.PolylineOptions
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.BusRouteResult
import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.RideRouteResult
import com.amap.api.services.route.RouteSearch
import com.amap.api.services.route.WalkRouteResult
import java.util.Timer
import java.util.TimerTask
import kotlin.math.roundToInt
import kotlinx.android.synthetic.main.activity_custom_map.*
import retrofit2.Call

class CustomMapActivity : BaseActivity(), RouteSearch.OnRouteSearchListener {
    private lateinit var aMap: AMap
    /**
     * Set from the latest parsed reply and read by setBusMarker, so the marker sits where that
     * reply placed the bus.
     */
    private var busPoint: LatLonPoint? = null
    private var busInfo: BusStateInfo? = null
    private var busMarker: Marker? = null
    private lateinit var startMarker: Marker
    private var routPolyLine: Polyline? = null
    /**
     * True from onPause until the next refresh, so the first onResume after initData does not
     * schedule a second timer.
     */
    private var isPause: Boolean = false
    private lateinit var routeSearch: RouteSearch
    private lateinit var lineId: String
    private lateinit var currentPoint: LatLonPoint
    private var task: TimerTask? = null
    private var timer: Timer? = null
    /**
     * Poll period in milliseconds, so one request every 10 seconds, with the first sent at once.
     */
    private val time: Long = 10000


    override fun getLayoutId(): Int {
        return R.layout.activity_custom_map
    }

    override fun initData(savedInstanceState: Bundle?) {
        // The MapView must receive onCreate with the saved state before its map is read on the
        // next line.
        custom_map.onCreate(savedInstanceState)
        aMap = custom_map.map
        // 设置toolbar
        initActionBar(custommap_toolbar, R.drawable.icon_back, false)
        //设置toolbar标题内容
        setToolBarTitle(custommap_toolbar_title, "地图")

        lineId = intent.getStringExtra("lineId")
        // This point is both the start marker and the destination of every route search.
        currentPoint = intent.getParcelableExtra("point")
        // Must run before refresh, because getData uses the routeSearch that setupMap creates.
        setupMap()
        refresh()
    }

    override fun onBusRouteSearched(result: BusRouteResult?, errorCode: Int) {

    }

    override fun onWalkRouteSearched(result: WalkRouteResult?, errorCode: Int) {

    }

    override fun onDriveRouteSearched(result: DriveRouteResult?, errorCode: Int) {
        // Drops the previous route so that each poll leaves only one line drawn.
        routPolyLine?.remove()
        val latLonList =  mutableListOf<LatLonPoint>()
        // Joins every step's points of every path, in order, into one list. With a null result the
        // list stays empty and zoomToSpan leaves the camera unchanged.
        result?.paths?.forEach { drivePath ->
            drivePath.steps.forEach { driveStep ->
                latLonList.addAll(driveStep.polyline)
            }
        }
        routPolyLine = aMap.addPolyline(PolylineOptions()
                .addAll(AMapUtil.convertArrList(latLonList))
                .width(18f)
                .color(Color.parseColor("#537edc")))
        zoomToSpan(latLonList)
        // The bus marker is only redrawn here, after a route result, using busInfo from the reply
        // that started the search.
        busInfo?.run { setBusMarker(this) }

    }

    override fun onRideRouteSearched(result: RideRouteResult?, errorCode: Int) {

    }

    override fun onDestroy() {
        super.onDestroy()
        custom_map.onDestroy()
        destroyTimer()
    }

    override fun onResume() {
        super.onResume()
        custom_map.onResume()
        if (isPause) {
            refresh()
        }
    }

    override fun onPause() {
        super.onPause()
        custom_map.onPause()
        // The guard means repeated pauses cancel only once. The task is left for refresh to clear.
        if (!isPause) {
            isPause = true
            timer?.cancel()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        custom_map.onSaveInstanceState(outState)
    }

    private fun setBusMarker(info: BusStateInfo) {
        busMarker?.run { remove() }
        val options = MarkerOptions()
        // Divides by 1000 and keeps two decimals, so 1500.0 gives "1.50". In the snippet the time
        // is rounded, so 7.6 shows as 8.
        val distance = String.format("%.02f", info.distance/1000)
        options.position(AMapUtil.convertToLatLng(busPoint))
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_map_bus))
                .title(info.busPlate)
                .snippet("距您："+distance+" km,\n预计"+info.time.roundToInt()+" 分钟")
        busMarker = aMap.addMarker(options)
        // Opens the title and snippet without waiting for a tap.
        busMarker?.showInfoWindow()
    }


    private fun setupMap() {
        //设置地图定位到当前位置
        val myLocationStyle = MyLocationStyle()//初始化定位蓝点样式类
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_FOLLOW_NO_CENTER)
        aMap.setMyLocationStyle(myLocationStyle)
        aMap.uiSettings.isMyLocationButtonEnabled = false//设置默认定位按钮是否显示，非必需设置。
        aMap.uiSettings.isZoomControlsEnabled = false //缩放加减
        // Location stays off, so the location style set above shows no dot.
        aMap.isMyLocationEnabled = false// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。

        //路线规划
        routeSearch = RouteSearch(this)
        routeSearch.setRouteSearchListener(this)

        //起始点标记
        val options = MarkerOptions()
        options.position(AMapUtil.convertToLatLng(currentPoint))
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_map_start))
                .title("起点位置")
        startMarker = aMap.addMarker(options)
        // Centres on the point at zoom 15 until the first route result fits the camera to the
        // route.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(AMapUtil.convertToLatLng(currentPoint), 15f))
    }



    private fun getData() {
        // If apiService is null, this tick sends no request.
        CustomizationApi.instance.apiService?.run {
            val call = this.getBusGpsByLineId(lineId, currentPoint.latitude.toString(), currentPoint.longitude.toString())
            call?.enqueue(object : HICallback() {
                override fun onSuccess(call: Call<String>, data: String?) {
                    // Null or empty replies are ignored, and the previous busInfo and marker
                    // remain.
                    if (data?.isNotEmpty() == true) {
                        busInfo = JsonUtils.parse(data, BusStateInfo::class.java)
                        busInfo?.run {
                            busPoint = LatLonPoint(this.busLat, this.busLon)
                            // The route runs from the bus to currentPoint, and its result arrives
                            // in onDriveRouteSearched.
                            val query = RouteSearch.DriveRouteQuery(RouteSearch.FromAndTo(busPoint, currentPoint),
                                    2, null, null, "")
                            routeSearch.calculateDriveRouteAsyn(query)
                        }
                    }
                }

                override fun onError(call: Call<String>, code: Int, msg: String?) {
                    // Failures only show a toast, and only when there is a message. Polling
                    // continues on the next tick.
                    msg?.run { CustomToast.error(App.getContext(), this) }
                }
            })
        }
    }

    /**
     * API 地图视野赋值，根据坐标数组集合锁定边界
     */
    private fun zoomToSpan(coordin : List<LatLonPoint>) {
        // 路线规划失败时没有坐标，不能计算边界
        if (coordin.isEmpty()) return
        val builder = LatLngBounds.builder()
        for (i in coordin.indices) {
            builder.include(LatLng(coordin[i].latitude, coordin[i].longitude))
        }
        val bounds = builder.build()
        // Fits every route point inside the view with 50 pixels of padding.
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50))
    }

    /**
     * A cancelled Timer or TimerTask cannot be scheduled again, so each refresh builds new ones.
     */
    private fun initTimer(){
        timer = Timer()
        task = object : TimerTask() {
            // This runs on the timer's thread, and getData only queues the request.
            override fun run() {
                getData()
            }
        }
    }

    private fun refresh() {
        // Clearing any old timer first ensures that repeated refresh calls never leave two timers
        // polling.
        destroyTimer()
        initTimer()
        timer?.schedule(task,0,time)
        isPause = false
    }

    private fun destroyTimer() {
        // Nulling both fields makes later calls do nothing. onDestroy relies on this to stop
        // polling.
        timer?.run {
            cancel()
            timer = null
        }
        task?.run {
            cancel()
            task = null
        }
    }

}
