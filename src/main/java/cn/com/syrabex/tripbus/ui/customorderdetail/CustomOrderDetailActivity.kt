/*
 * Shows one custom passenger-transport order: it reads a CustomOrderInfo parcel and a "type" extra
 * from the intent, fills the text views, draws the line's stations on an AMap 2D map, and tracks
 * the bus while the order is in state "1". initData(Bundle) sets up the window and map, then calls
 * initData(), setupMap() and initMapData() in that order. The map path runs lineSites, then
 * setMapData, then addOverlay2Map. Bus tracking shares timer, task and isPause: refresh() rebuilds
 * the timer, each tick calls getData, and updateBusLocation moves a single bus marker. onPause
 * cancels the timer and onResume restarts it.
 */
package cn.com.syrabex.tripbus.ui.customorderdetail

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.constraintlayout.widget.ConstraintLayout
import cn.com.syrabex.common.utils.DensityUtils
import cn.com.syrabex.common.utils.JsonUtils
import cn.com.syrabex.common.utils.time.DateUtils
import cn.com.syrabex.common.widget.CustomToast
import cn.com.syrabex.tripbus.App
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.base.BaseActivity
import cn.com.syrabex.tripbus.bean.BusStateInfo
import cn.com.syrabex.tripbus.bean.CustomOrderInfo
import cn.com.syrabex.tripbus.bean.CustomSite
import cn.com.syrabex.tripbus.http.CustomizationApi
import cn.com.syrabex.tripbus.http.HICallback
import cn.com.syrabex.tripbus.map.AMapUtil
import cn.com.syrabex.tripbus.map.BusLineItem
import cn.com.syrabex.tripbus.map.overlay.BusRouteOverlay
import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.model.BitmapDescriptorFactory
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.LatLngBounds
import com.amap.api.maps2d.model.Marker
import com.amap.api.maps2d.model.MarkerOptions
import com.amap.api.maps2d.model.MyLocationStyle
import com.amap.api.maps2d.model.PolylineOptions
import com.amap.api.services.busline.BusStationItem
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.BusRouteResult
import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.RideRouteResult
import com.amap.api.services.route.RouteSearch
import com.amap.api.services.route.WalkRouteResult
import java.util.Timer
import java.util.TimerTask
import kotlin.math.roundToInt
import kotlinx.android.synthetic.main.activity_custom_order_detail.*
import retrofit2.Call

/**
 * 定制客运订单详情
 */
class CustomOrderDetailActivity : BaseActivity(), RouteSearch.OnRouteSearchListener {
    /**
     * Filled from the intent bundle in initData(Bundle) before initData(), initMapData() or any
     * poll reads it.
     */
    private lateinit var customOrderInfo: CustomOrderInfo
    private var orderId: String? = null


    /**
     * Created together with task by initTimer and nulled by destroyTimer. onPause cancels it but
     * keeps the reference, so a non-null timer in onResume means polling had been started.
     */
    private var timer: Timer? = null
    private var task: TimerTask? = null
    /**
     * Set when onPause cancels polling and cleared by refresh. It stops onPause from cancelling
     * twice and tells onResume whether to restart.
     */
    private var isPause: Boolean = false
    /**
     * The current bus marker. updateBusLocation removes it before adding a new one, so at most one
     * stays on the map.
     */
    private var busMark: Marker? = null
    private lateinit var aMap: AMap
    /**
     * From the "type" extra, defaulting to 0. With 0 and an order id, the state comes from the
     * server; other values use the parcel's state. 2, 3, 6 and 7 hide the bus state text, and 1
     * makes onResume restart polling.
     */
    private var type: Int = 0
    /**
     * Polling period in milliseconds: getData runs at once, then every 10 seconds.
     */
    private val time = 10000L

    /**
     * Set in setMapData from the first and last sites that have coordinates, then read by
     * addOverlay2Map.
     */
    private lateinit var mStartPoint: LatLonPoint// 起点
    private lateinit var mEndPoint: LatLonPoint// 终点
    /**
     * Copied from the order's origin in initData(); setMapData compares site names with it to find
     * the start marker's site.
     */
    private lateinit var startSiteName: String
    private var startSite: CustomSite? = null
    private lateinit var endSiteName: String
    private var endSite: CustomSite? = null
    /**
     * Created in setupMap with this activity as listener, so search results arrive in the
     * on*RouteSearched overrides.
     */
    private lateinit var routeSearch: RouteSearch

    /**
     * 在地图上添加line item
     */
    private fun addOverlay2Map(items: ArrayList<BusLineItem>) {
        // mStartPoint and mEndPoint must already be set; setMapData assigns them before calling
        // this.
        val busRouteOverlay = BusRouteOverlay(App.getContext(), aMap, items, mStartPoint, mEndPoint)
        busRouteOverlay.removeFromMap()
        busRouteOverlay.addToMap()
        busRouteOverlay.zoomToSpan()
    }

    /**
     * 销毁定时器
     */
    private fun destroyTimer() {
        // After this, timer is null, so onResume's timer != null check fails until refresh runs
        // again.
        timer?.cancel()
        timer = null
        task?.cancel()
        task = null
    }

    /**
     * 获取定时器数据
     */
    private fun getData() {
        // Without an order id no request is sent and the timer tick does nothing. Otherwise the
        // order's start coordinates go to the server as strings.
        customOrderInfo.orderId?.let {
            CustomizationApi.instance.apiService
                    ?.getBusGpsByShift(it, "${customOrderInfo.startLat}", "${customOrderInfo.startLon}")
                    ?.enqueue(object : HICallback() {
                        override fun onSuccess(call: Call<String>, data: String?) {
                            // A null or empty body leaves the bus marker and texts unchanged.
                            if (!data.isNullOrEmpty()) {
                                val busInfo = JsonUtils.parse(data, BusStateInfo::class.java)
                                updateBusLocation(busInfo)
                            }
                        }

                        override fun onError(call: Call<String>, code: Int, msg: String?) {
                            // An error with no message changes nothing; one with a message resets
                            // both texts and shows a toast.
                            msg?.let {
                                cod_busState.text = "未查询到车辆信息"
                                cod_tips.text = "欢迎使用定制客运"
                                CustomToast.error(App.getContext(), msg)
                            }
                        }
                    })
        }
    }

    /**
     *
     * 获取订单状态
     */
    private fun getOrderState() {
        // Called only from initData() when type is 0 and orderId is non-empty.
        orderId?.let {
            CustomizationApi.instance.apiService
                    ?.getOrderState(it)
                    ?.enqueue(object : HICallback() {
                        override fun onSuccess(call: Call<String>, data: String?) {
                            if (!data.isNullOrEmpty()) {
                                // Shows the label, and state "1" (待使用) starts polling. A type-0
                                // order's bus is therefore tracked only once the server reports
                                // that state.
                                getStateInfo(data)
                                if (data == "1") {
                                    refresh()
                                }
                            } else {
                                CustomToast.info(App.getContext(), "获取订单状态失败")
                            }
                        }

                        override fun onError(call: Call<String>, code: Int, msg: String?) {
                            msg?.let {
                                CustomToast.error(App.getContext(), msg)
                            }
                        }
                    })
        }
    }

    /**
     * 初始化数据
     */
    private fun initData() {
        // Example: type 0 with a non-empty orderId asks the server; type 2, or an empty orderId,
        // shows the parcel's state directly.
        if (orderId.isNullOrEmpty() || type != 0) {
            getStateInfo(customOrderInfo.state)
        } else {
            getOrderState()
        }
        // publishTime is a millisecond string parsed to Long; otherwise the "beginTime" extra is
        // used, defaulting to 0. This local shadows the polling-period field only inside this
        // method.
        val time = if (customOrderInfo.publishTime.isNullOrEmpty()) {
            intent.getLongExtra("beginTime", 0)//班次的发布时间
        } else {
            customOrderInfo.publishTime.toLong()
        }
        cod_time?.text = "时间：" + DateUtils.millis2String(time, "yyyy-MM-dd HH:mm") + " (预计)出发"
        // Falls back to the current time when createTime is blank.
        tv_create_time.text = if (customOrderInfo.createTime.isNullOrEmpty()) {
            DateUtils.millis2String(System.currentTimeMillis(), "yyyy-MM-dd HH:mm")
        } else {
            customOrderInfo.createTime?.let { DateUtils.millis2String(it.toLong(), "yyyy-MM-dd HH:mm") }
        }
        cod_line?.text = "路线：" + customOrderInfo.origin + "---" + customOrderInfo.destination
        cod_type?.text = "车型：" + customOrderInfo.busType + "座商务车"
        cod_passenger_name?.text = customOrderInfo.contact
        cod_passenger_phone?.text = customOrderInfo.contactPhone
        // Shows the first 12 characters of the order id in upper case.
        cod_ordernum?.text = orderId?.substring(0, 12)?.toUpperCase()
        cod_sum?.text = "￥" + customOrderInfo.totalPay
        // Unit price is total divided by head count, e.g. totalPay "90" and peopleNum 3 give 30.0,
        // shown as "30.00".
        var price = customOrderInfo.totalPay.toFloat() / customOrderInfo.peopleNum.toInt()
        val priceString = String.format("%.02f", price)//价格
        cod_ticket.text = customOrderInfo.peopleNum.toString()
        cod_price.text = "单价：$priceString 元"
        // setMapData matches site names against these, so they must be set first; initData(Bundle)
        // calls this before initMapData.
        startSiteName = customOrderInfo.origin
        endSiteName = customOrderInfo.destination
    }

    /**
     * 初始化地图数据
     */
    private fun initMapData() {
        // Requests the stations for this line, shift and order. An empty or unparseable list shows
        // a toast instead of drawing.
        customOrderInfo.orderId?.let {
            CustomizationApi.instance.apiService
                    ?.lineSites(customOrderInfo.lineId, customOrderInfo.shiftId, it)
                    ?.enqueue(object : HICallback() {
                        override fun onSuccess(call: Call<String>, data: String?) {
                            val siteList = JsonUtils.parseList(data, CustomSite::class.java)
                            if (!siteList.isNullOrEmpty()) {
                                setMapData(siteList)
                            } else {
                                CustomToast.info(App.getContext(), "暂无站点信息")
                            }
                        }

                        override fun onError(call: Call<String>, code: Int, msg: String?) {
                            msg?.let {
                                CustomToast.error(App.getContext(), msg)
                            }
                        }
                    })
        }
    }

    /**
     * 初始化定时器
     */
    private fun initTimer() {
        // A cancelled java.util.Timer cannot schedule again, so refresh builds a fresh Timer and
        // TimerTask each time.
        timer = Timer()
        task = object : TimerTask() {
            override fun run() {
                getData()
            }
        }
    }

    /**
     * 刷新
     */
    private fun refresh() {
        // The old timer is destroyed before a new one is built. The task is scheduled with delay
        // 0, so the first poll is immediate and then repeats every `time` ms on the Timer's
        // background thread.
        destroyTimer()
        initTimer()
        timer?.schedule(task, 0, time)
        isPause = false
    }

    /**
     * 初始化地图
     */
    private fun setupMap() {
        // Sets a locate style but keeps the blue location dot, the location button and the zoom
        // controls hidden.
        val myLocationStyle = MyLocationStyle()
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE)
        aMap.setMyLocationStyle(myLocationStyle)
        aMap.uiSettings.isMyLocationButtonEnabled = false
        aMap.uiSettings.isZoomControlsEnabled = false
        aMap.isMyLocationEnabled = false// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点
        routeSearch = RouteSearch(this)
        routeSearch.setRouteSearchListener(this)
    }


    private fun updateBusLocation(busInfo: BusStateInfo) {
        // Removing before adding keeps exactly one bus marker on the map.
        busMark?.remove()
        // 更新bus marker位置
        val lat = busInfo.busLat
        val lon = busInfo.busLon
        val latLonPoint = LatLonPoint(lat, lon)
        val markerOptions = MarkerOptions()
        markerOptions.position(AMapUtil.convertToLatLng(latLonPoint))
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_map_bus))
        markerOptions.title(customOrderInfo.origin)
        busMark = aMap.addMarker(markerOptions)

        // Codes 1–3 map to labels, and any other value shows the not-found text.
        val runState = when (busInfo.runState) {
            "1" -> "运行"
            "2" -> "停运"
            "3" -> "待发车"
            else -> "未查询到车辆信息"
        }
        // Metres divided by 1000 give kilometres to two decimals, e.g. 2350.0 becomes "2.35".
        val distance = String.format("%.02f", busInfo.distance / 1000)// 距离
        // 车辆运行状态车辆运行状态，1-运行；2-停运；3-待发车
        cod_busState.text = runState
        // The arrival time is rounded to the nearest whole minute.
        cod_tips.text = "车辆距离出发地还有${distance} 千米，大约需要${busInfo.time.roundToInt()}分钟到达，请耐心等待"

    }

    /**
     * Entry point from BaseActivity. The window and toolbar are set up first, then the map, and
     * only then data loading and polling.
     */
    override fun initData(savedInstanceState: Bundle?) {
        //透明状态栏
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        //内容延伸至状态栏
        val contentFrameLayout = window.decorView.findViewById<View>(android.R.id.content) as ViewGroup
        // The content root stops fitting system windows so the layout draws under the translucent
        // status bar. The toolbar is then pushed down by the status-bar height.
        val parentView = contentFrameLayout.getChildAt(0)
        parentView.fitsSystemWindows = false
        initActionBar(toolbar, R.drawable.icon_back, false)
        setToolBarTitle(toolbar_title, "订单详情")
        //设置toolbar的位置，解决toolbar的位置和状态栏重叠的问题
        val statusBarHeight = DensityUtils.getStatusBarHeight(context)
        val layoutParams = toolbar.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.topMargin = statusBarHeight
        toolbar.layoutParams = layoutParams
        // The MapView must receive onCreate before its map is used; aMap is assigned here ahead of
        // setupMap and any drawing.
        cod_map.onCreate(savedInstanceState)
        cod_map?.let {
            aMap = it.map
        }
        // The parcel is read from the "bundle" extra under the key "customOrderInfo".
        customOrderInfo = intent.getBundleExtra("bundle").getParcelable<CustomOrderInfo>("customOrderInfo") as CustomOrderInfo
        orderId = customOrderInfo.orderId
        type = intent.getIntExtra("type", 0)
        initData()
        setupMap()
        initMapData()
        // For a non-zero type with parcel state "1", polling starts here; for type 0,
        // getOrderState starts it after the server replies.
        if (customOrderInfo.state == "1" && type != 0) {
            refresh()
        }
        // For these types the bus state text is removed from the layout.
        if (type == 2 || type == 3 || type == 6 || type == 7) {
            cod_busState.visibility = View.GONE
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_custom_order_detail
    }

    /**
     * 显示订单状态
     */
    fun getStateInfo(state: String) {
        // Both "1" and "5" show 待使用. Unknown codes show 待处理, the same as "0".
        val finishType = when (state) {
            "0" -> "待处理"
            "1" -> "待使用"
            "2" -> "已完成"
            "3" -> "已退款"
            "4" -> "已删除"
            "5" -> "待使用"
            "6" -> "退款中"
            "7" -> "已取消"
            else -> "待处理"
        }
        cod_finish_type.text = finishType
    }

    override fun onBusRouteSearched(result: BusRouteResult?, errorCode: Int) {

    }

    /**
     * Releases the map view and stops polling when the activity ends.
     */
    override fun onDestroy() {
        super.onDestroy()
        cod_map?.onDestroy()
        destroyTimer()
    }

    override fun onDriveRouteSearched(result: DriveRouteResult?, rCode: Int) {

        // Gathers every step's polyline from every drive path into one list. A null result leaves
        // it empty, and zoomToSpan then returns without moving the camera.
        val points = ArrayList<LatLonPoint>()
        result?.let {
            val drivePaths = it.paths
            drivePaths?.forEach {
                it.steps.forEach {
                    points.addAll(it.polyline)
                }
            }
        }
        aMap.addPolyline(PolylineOptions().addAll(AMapUtil.convertArrList(points)).width(18f).color(Color.parseColor("#537edc")))
        /**
         * 加载地图到缩放级别
         */
        zoomToSpan(points)
    }

    override fun onPause() {
        super.onPause()
        cod_map?.onPause()
        // Cancels without nulling the timer, so onResume can still see that polling was running.
        if (!isPause) {
            isPause = true
            timer?.cancel()
        }
    }

    override fun onResume() {
        super.onResume()
        cod_map?.onResume()
        // Restarts only after a pause. Type 1 restarts even if polling never started.
        if (isPause) {
            // 暂停前定时器在运行（timer不为null）时重新开始
            if (type == 1 || timer != null) {
                refresh()
            }
        }
    }

    override fun onRideRouteSearched(result: RideRouteResult?, errorCode: Int) {

    }

    override fun onWalkRouteSearched(result: WalkRouteResult?, errorCode: Int) {

    }

    /**
     * 加载地图到缩放级别
     */
    private fun zoomToSpan(coordin: List<LatLonPoint>) {
        // 路线规划失败时没有坐标，不能计算边界
        if (coordin.isEmpty()) return
        // Builds bounds that enclose every point and animates the camera to them with 50-pixel
        // padding.
        val b = LatLngBounds.builder()
        coordin.forEach {
            b.include(LatLng(it.latitude, it.longitude))
        }
        val bounds = b.build()
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50))// 移动地图，所有标注都在可视区域中
    }

    /**
     * Draws the line from the server's station list. Only sites with both inLat and inLon take
     * part.
     */
    fun setMapData(data: List<CustomSite>) {
        val lineItems = ArrayList<BusLineItem>()

        val points = ArrayList<LatLonPoint>()
        val busStationItems = ArrayList<BusStationItem>()

        // 起点、终点取有坐标的第一个、最后一个站点
        val located = data.filter { !TextUtils.isEmpty(it.inLat) && !TextUtils.isEmpty(it.inLon) }
        // Start and end points come from the first and last located sites, whatever their names.
        val startLat = located[0].inLat.toDouble()
        val startLon = located[0].inLon.toDouble()
        mStartPoint = LatLonPoint(startLat, startLon)

        val endLat = located.last().inLat.toDouble()
        val endLon = located.last().inLon.toDouble()
        mEndPoint = LatLonPoint(endLat, endLon)

        // Points and stations keep the server's order, so the drawn line follows it. A name equal
        // to both origin and destination sets only startSite, and a later site with the same name
        // replaces an earlier one.
        data.forEach {
            if (!TextUtils.isEmpty(it.inLat) && !TextUtils.isEmpty(it.inLon)) {
                if (it.siteName == startSiteName) {
                    startSite = it
                } else if (it.siteName == endSiteName) {
                    endSite = it
                }
                val latLonPoint = LatLonPoint(it.inLat.toDouble(), it.inLon.toDouble())
                points.add(latLonPoint)
                val busStationItem = BusStationItem()
                busStationItem.latLonPoint = latLonPoint
                busStationItem.busStationName = it.siteName
                busStationItems.add(busStationItem)
            }
        }
        // All stations go into a single BusLineItem.
        val busLineItem = BusLineItem()
        busLineItem.points = points
        busLineItem.busStations = busStationItems
        lineItems.add(busLineItem)
        addOverlay2Map(lineItems)
        //添加起点
        startSite?.let { start ->
            endSite?.let { end ->
                aMap.addMarker(MarkerOptions()
                        .position(AMapUtil.convertToLatLng(LatLonPoint(start.inLat.toDouble() - 0.002, start.inLon.toDouble())))
                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_bus_start)).title("起点"))
                // Start and end markers are both drawn only when both named sites were found. Each
                // is placed 0.002 degrees of latitude south of its site.
                aMap.addMarker(MarkerOptions()
                        .position(AMapUtil.convertToLatLng(LatLonPoint(end.inLat.toDouble() - 0.002, end.inLon.toDouble())))
                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_bus_end)).title("终点"))
            }
        }
    }
}
