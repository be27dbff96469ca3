/*
 * Shows the order form for a custom bus trip, where a passenger books seats between two sites of a
 * line or completes payment for an order they already have. initData fills the form from the
 * launching Intent, and initMapData receives the line's sites, draws the route, places start and
 * end markers and fills both site spinners. The two spinner listeners narrow each other's choices
 * using slices of the same site list. submit validates the input and hands a CustomOrderInfo to
 * the presenter. starPay then opens a bottom popup choosing union or WeChat payment, and onResume
 * and onActivityResult carry the result on to the detail screen or the presenter.
 */
package cn.com.syrabex.tripbus.ui.customaddorder

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.PopupWindow

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import cn.com.syrabex.common.utils.DensityUtils
import cn.com.syrabex.common.utils.MaxInputTextWatcher
import cn.com.syrabex.common.utils.RegexUtils
import cn.com.syrabex.common.utils.log.HILog
import cn.com.syrabex.common.utils.time.DateUtils
import cn.com.syrabex.tripbus.App
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.base.BaseActivity
import cn.com.syrabex.tripbus.bean.CustomOrderInfo
import cn.com.syrabex.tripbus.bean.CustomSite
import cn.com.syrabex.tripbus.bean.UnionParams
import cn.com.syrabex.tripbus.http.CustomizationApi
import cn.com.syrabex.tripbus.manager.LoginManager
import cn.com.syrabex.tripbus.map.AMapUtil
import cn.com.syrabex.tripbus.map.BusLineItem
import cn.com.syrabex.tripbus.map.overlay.BusRouteOverlay
import cn.com.syrabex.tripbus.ui.customorderdetail.CustomOrderDetailActivity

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
import com.jaredrummler.materialspinner.MaterialSpinner

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_custom_add_order.*
import kotlinx.android.synthetic.main.layout_select_pay.view.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Acts as the presenter's view and as the listener for AMap route searches; the presenter is
 * created eagerly with this activity.
 */
class CustomAddOrderActivity : BaseActivity(),CustomAddOrderConstract.View, RouteSearch.OnRouteSearchListener{
    private lateinit var aMap: AMap
    /**
     * Passenger count; always kept at least 1 and below the seat count parsed from busType.
     */
    private var personNum = 1
    private val mPresenter = CustomAddOrderPresenter(this)

    //初始化数据
    private var lineId = ""
    private var shiftId = ""
    private lateinit var startSiteList: MutableList<CustomSite>
    private lateinit var endSiteList: MutableList<CustomSite>
    private var startSite:CustomSite?=null
    private var endSite:CustomSite?=null
    private var startSiteName = ""
    private var endSiteName = ""
    /**
     * Unit price as received in the Intent; it is parsed with toFloat each time the total is
     * recomputed, so it must be numeric text.
     */
    private var price = ""
    private var busType = ""
    private var startMarker: Marker? = null
    private var endMarker: Marker? = null
    /**
     * Total text with two decimals, e.g. price "12.5" with 3 passengers gives "37.50"; it is sent
     * unchanged to payment and the order.
     */
    private var totalPay = ""
    private var beginTime :Long = 0
    private var ownerId = ""
    /**
     * Decides whether onResume opens the detail screen once an order exists: union pay clears it,
     * WeChat pay sets it.
     */
    private var isShowDetail = true
    private var orderInfo :CustomOrderInfo?=null
    /**
     * Blank means a new order (create); non-blank means an existing order (update and pay).
     * starPay overwrites it with the id it is given.
     */
    private var orderId = ""
    /**
     * Registered in initData(savedInstanceState) and unregistered in onDestroy.
     */
    private var myReceiver: MyReceiver? = MyReceiver()
    private var shiftName : String?=null
    private lateinit var name: String
    private lateinit var phone: String
    private val mMode = "00"

    override fun getLayoutId(): Int {
        return R.layout.activity_custom_add_order
    }

    /**
     * Reads the trip parameters from the Intent and fills the form. It must run before the
     * presenter loads sites, because initMapData matches sites against startSiteName and
     * endSiteName set here.
     */
    override fun initData() {
        lineId = intent.getStringExtra("lineId")
        shiftId = intent.getStringExtra("shiftId")
        startSiteName = intent.getStringExtra("startSite")
        endSiteName = intent.getStringExtra("endSite")
        price= intent.getStringExtra("price")
        // num defaults to 1 when the extra is absent.
        personNum= intent.getIntExtra("num",1)
        cus_add_order_num.text=personNum.toString()
        totalPay = "%.02f".format(price.toFloat() * personNum)
        busType=intent.getStringExtra("busType")
        beginTime=intent.getLongExtra("beginTime",0)
        orderId=intent.getStringExtra("orderId")
        phone=intent.getStringExtra("phone")
        name=intent.getStringExtra("name")


        custom_add_order_time.text = "时间：${DateUtils.millis2String(beginTime,"yyyy-MM-dd HH:mm")}（预计）出发"
        custom_add_order_type.text = "车型：$busType 座商务车"
        custom_add_order_price.text = "单价：$price 元"
        cus_add_oder_phone.setText(phone)
        custom_add_order_start.setText(startSiteName)
        custom_add_order_end.setText(endSiteName)
        // The passenger name is prefilled only for an existing order; ownerId is read only for a
        // new one and is passed into CustomOrderInfo on submit.
        if (orderId.isNotEmpty()){
            cus_add_oder_passengerName.setText(name)
        }else{
            //生成订单用到ownerId
            ownerId = intent.getStringExtra("ownerId")
        }
        custom_add_order_sum.text = "￥$totalPay"


        // Picking a start limits the end spinner to the sites after it, e.g. with 6 sites and
        // start position 1 the end list becomes sites[2..5]. The previous end is reselected when
        // it is still in that list. The start marker is redrawn only if initMapData has already
        // placed one.
        custom_add_order_start.setOnItemSelectedListener { _, position, _, _ ->
            endSiteList = sites.slice(position + 1 until sites.size) as MutableList<CustomSite>
            setSpinnerData(custom_add_order_end, endSiteList)
            if (endSiteList.contains(endSite)){
                custom_add_order_end.selectedIndex = endSiteList.indexOf(endSite)
            }
            startSite = sites[position]
            startSiteName = startSite!!.siteName
            if (startMarker != null) {
                startMarker?.remove()
                addStartMarker()
            }
        }

        // des is the number of sites before the first end candidate, so a spinner position maps
        // back to the full list. E.g. with 6 sites and 4 end candidates, des = 2; end position 1
        // selects sites[3], and the start list becomes sites[0 until 3].
        custom_add_order_end.setOnItemSelectedListener { _, position, _, _ ->
            val des = sites.size - endSiteList.size
            startSiteList = sites.slice(0 until des+position) as MutableList<CustomSite>
            setSpinnerData(custom_add_order_start, startSiteList)
            // indexOf gives -1 when the current startSite is not among the new candidates.
            custom_add_order_start.selectedIndex =  startSiteList.indexOf(startSite)

            endSite = endSiteList[position]
            endSiteName = endSite!!.siteName
            if (endMarker != null) {
                endMarker?.remove()
                addEndMarker()
            }
        }
    }

    /**
     * Both marker helpers dereference the chosen site with !! and place the icon 0.002 degrees of
     * latitude south of the site's coordinates; the site's lat/lon text must parse as a double.
     */
    private fun addEndMarker(){
        endMarker = aMap.addMarker(MarkerOptions().position(AMapUtil.convertToLatLng(LatLonPoint(endSite!!.inLat.toDouble()-0.002,endSite!!.inLon.toDouble()))).icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_bus_end)).title("终点"))
    }

    private fun addStartMarker(){
        startMarker = aMap.addMarker(MarkerOptions().position(AMapUtil.convertToLatLng(LatLonPoint(startSite!!.inLat.toDouble()-0.002,startSite!!.inLon.toDouble()))).icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_bus_start)).title("起点"))
    }
    /**
     * Clicks on the three buttons are routed to onClick below.
     */
    override fun initLisenter() {
        cus_add_order_reduce.setOnClickListener(this)
        cus_add_order_add.setOnClickListener(this)
        custom_add_order_confirm.setOnClickListener(this)
    }

    private lateinit var sites : List<CustomSite>
    private lateinit var mStartPoint: LatLonPoint//起点
    private lateinit var mEndPoint: LatLonPoint//终点
    /**
     * Receives the line's site list in route order. It sets mStartPoint and mEndPoint before
     * addOverlay2Map, which needs both for the overlay, and it fills the spinners from the sites
     * that match the Intent's site names.
     */
    override fun initMapData(data: List<CustomSite>) {
        sites=data
        val lines = arrayListOf<BusLineItem>()
        val pointList = arrayListOf<LatLonPoint>()
        val stationList = arrayListOf<BusStationItem>()
        // 起点、终点取有坐标的第一个、最后一个站点
        val located = data.filter { !TextUtils.isEmpty(it.inLat) && !TextUtils.isEmpty(it.inLon) }
        // Route endpoints are the first and last sites that have coordinates; if no site has any,
        // located[0] throws.
        mStartPoint= LatLonPoint(located[0].inLat.toDouble(),located[0].inLon.toDouble())
        mEndPoint= LatLonPoint(located.last().inLat.toDouble(),located.last().inLon.toDouble())
        var end = 0
        var start = 0
        // Indices are positions in the full data list, so sites skipped for missing coordinates
        // still count when the spinner lists are sliced.
        data.forEachIndexed { index, site ->
            // 跳过没有坐标的站点
            if (TextUtils.isEmpty(site.inLat) || TextUtils.isEmpty(site.inLon)){
                return@forEachIndexed
            }
            if (site.siteName == startSiteName){
                //此刻的start就是用户选择的起点
                start = index
                // The end spinner lists every site after the start, e.g. start index 1 gives
                // data[2..].
                startSite = site
                endSiteList = data.slice(start+1 until data.size) as MutableList<CustomSite>
                setSpinnerData(custom_add_order_end, endSiteList)
            }else if(site.siteName == endSiteName){
                end = index
                endSite = site
                startSiteList = data.slice(0 until end) as MutableList<CustomSite>
                setSpinnerData(custom_add_order_start, startSiteList)

                // The start list is data[0 until end], so index start points at the start site,
                // and end-start-1 is the end site's place in the list that begins at start+1. E.g.
                // start 1, end 4 gives end index 2. This relies on the start name coming before
                // the end name in data.
                custom_add_order_start.selectedIndex = start
                custom_add_order_end.selectedIndex= end-start-1
            }

            // Only sites with coordinates become points and stations of the single drawn bus line.
            val point = LatLonPoint(site.inLat.toDouble(), site.inLon.toDouble())
            pointList.add(point)
            stationList.add(BusStationItem().also { item ->
                item.latLonPoint=point
                item.busStationName=site.siteName
            })
        }
        lines.add(BusLineItem().also {
            it.points=pointList
            it.busStations=stationList
        })
        addOverlay2Map(lines)

        // Markers appear only when both names were matched, and the spinner listeners redraw a
        // marker only if one already exists.
        if (startSite != null && endSite != null)
        {
            addStartMarker()
            addEndMarker()
        }
    }

    /**
     * Sets up a translucent status bar and moves the toolbar down by the status bar's height. The
     * map view must get onCreate before its map is read. The Intent is read before the presenter
     * is started and asked for the line's map data.
     */
    override fun initData(savedInstanceState: Bundle?) {
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        val mContentView = window.decorView.findViewById<ViewGroup>(android.R.id.content)
        val mChildView = mContentView.getChildAt(0)

        mChildView.fitsSystemWindows = false
        initActionBar(toolbar, R.drawable.icon_back, false)
        setToolBarTitle(cao_toolbar_title, "出行订单")
        val statusBarHeight = DensityUtils.getStatusBarHeight(context)
        val params = toolbar.layoutParams as ConstraintLayout.LayoutParams
        params.topMargin = statusBarHeight
        toolbar.layoutParams = params
        custom_add_order_map.onCreate(savedInstanceState)
        aMap = custom_add_order_map.map
        initData()
        mPresenter.start()
        mPresenter.initMapData(lineId,shiftId,orderId)

        //输入框和文字提示变动效果
        cus_add_oder_phone.addTextChangedListener(MaxInputTextWatcher(this,cus_add_oder_phone, 11))
        // Phone input is capped at 11 characters and passenger name at 10.
        cus_add_oder_passengerName.addTextChangedListener(MaxInputTextWatcher(this,cus_add_oder_passengerName, 10))
        myReceiver?.let { LocalBroadcastManager.getInstance(this).registerReceiver(it, IntentFilter("com.hennansoft.tripbus.wechat.payfail")) }
    }

    /**
     * Opens the payment popup for the given order id. selectPayType true means union pay and false
     * means WeChat; the radio icons and the confirm button both read and write that one local
     * flag.
     */
    override fun starPay(orderId: String) {
        //开始支付
        this.orderId = orderId
        // The union flag defaults to 0 when it is not stored.
        val unionFlag = App.get("extra_flag_union",0)

        //设置布局View,popupwindow的选择支付框
        var selectPayType = true
        val mChildView = findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        val popupWindow = PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val payView = layoutInflater.inflate(R.layout.layout_select_pay, null)
        val check_union = payView.checkBox
        val check_wx = payView.checkBox_wetchat
        val layout_union = payView.union_group
        val wx_group = payView.wx_group
        val mon = payView.dialog_money
        val cancel = payView.dialog_cancel
        val sure = payView.sure_pay

        // The popup shows the same total that is sent to payment, formatted again with two
        // decimals.
        mon.text = "%.02f元".format(totalPay.toFloat())

        cancel.setOnClickListener { popupWindow.dismiss() }

        if ("1" != "1" && unionFlag == 1){
            selectPayType = true
            wx_group.visibility = View.GONE
            check_union.setImageResource(R.drawable.ic_radio_check)
            check_wx.setImageResource(R.drawable.ic_radio_unchecked)
        }

        // When the stored union flag is not 1, the union option is hidden and WeChat is
        // preselected.
        if (unionFlag != 1 && "1" == "1"){
            selectPayType = false
            layout_union.visibility = View.GONE
            check_wx.setImageResource(R.drawable.ic_radio_check)
            check_union.setImageResource(R.drawable.ic_radio_unchecked)
        }

        sure.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                popupWindow.dismiss()
                // Union pay needs a logged-in user, otherwise the click does nothing after
                // dismissing. It keeps isShowDetail false so onResume does not jump to the detail
                // screen; the WeChat path sets it true so the next onResume does.
                if (selectPayType) {
                    val loginManager = mLoginManager ?: return
                    val user = loginManager.user ?: return
                    val unionParams = UnionParams("", totalPay, "", "", "", user.passengerId, "","","", orderId)
                    mPresenter.unionPay(this@CustomAddOrderActivity,unionParams)
                    isShowDetail = false
                }else{
                    mPresenter.wxPay(totalPay, orderId)
                    isShowDetail = true
                }
            }
        })

        check_union.setOnClickListener {
            check_union.setImageResource(R.drawable.ic_radio_check)
            check_wx.setImageResource(R.drawable.ic_radio_unchecked)
            selectPayType = true
        }
        check_wx.setOnClickListener {
            selectPayType = false
            check_wx.setImageResource(R.drawable.ic_radio_check)
            check_union.setImageResource(R.drawable.ic_radio_unchecked)
        }

        // The popup is focusable and dismissible by an outside touch. Any dismissal restores
        // window brightness through lightOn, which also reapplies the form state.
        popupWindow.run {
            contentView = payView
            animationStyle = R.style.BottomDialogStyle
            isFocusable = true
            isOutsideTouchable = true
            setBackgroundDrawable(ColorDrawable(Color.WHITE))
            setOnDismissListener(object : PopupWindow.OnDismissListener{
                override fun onDismiss() {
                    lightOn()
                }
            })
            showAtLocation(mChildView, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
        }
        // Dims the window while the popup is showing.
        lightOff()
    }

    /**
     * Minus stops at 1 passenger. Plus stops once personNum reaches seats minus one, e.g. busType
     * "7" allows at most 6; busType must parse as an integer. Both refresh the count and the
     * total.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        when(v){
            cus_add_order_reduce->{
                if (personNum==1) showToast("最少1人哦")
                else personNum--
                cus_add_order_num.text = personNum.toString()
                totalPay = "%.02f".format(price.toFloat() * personNum)
                custom_add_order_sum.text = "￥$totalPay"
            }
            cus_add_order_add->{
                if (personNum>=busType.toInt()-1) showToast("当前车辆座位数不足！")
                else personNum++
                totalPay = "%.02f".format(price.toFloat() * personNum)
                cus_add_order_num.text = personNum.toString()
                custom_add_order_sum.text = "￥$totalPay"
            }
            custom_add_order_confirm -> submit()
        }
    }

    /**
     * Checks are done in order: phone empty, name empty, phone format. The first failure shows a
     * toast and leaves et set so the field gets focus. A valid form returns early and never
     * reaches the requestFocus.
     */
    private fun submit() {
        var et: EditText? = null
        phone = cus_add_oder_phone.text.toString()

        name = cus_add_oder_passengerName.text.toString()
        name = name.trim()
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入您的手机号码！")
            et = cus_add_oder_phone
        } else if (TextUtils.isEmpty(name)) {
            showToast("请输入乘客姓名！")
            et = cus_add_oder_passengerName
        } else if ((!RegexUtils.checkMobile(phone))) {
            showToast("请输入正确的手机号码！")
            et = cus_add_oder_phone
        } else {
            // Without a logged-in user, or without both sites chosen, submit returns silently.
            val loginManager = mLoginManager ?: return
            val user = loginManager.user ?: return
            // Coordinates come from the selected site objects, while the names come from the
            // startSiteName and endSiteName fields kept in step by the spinner listeners. A blank
            // orderId creates an order and a non-blank one updates it; the matching UI state is
            // applied before the presenter call.
            if (startSite!=null && endSite!=null){
                val orgID =  App.get("extra_org_id", "")
                val num = personNum.toString()
                val startLng = startSite!!.inLon.toDouble()
                val startLat = startSite!!.inLat.toDouble()
                val endLng = endSite!!.inLon.toDouble()
                val endLat= endSite!!.inLat.toDouble()

                //创建数据对象
                orderInfo = CustomOrderInfo(orderId,lineId,name,phone,shiftId,"","",user.passengerId,orgID,num,busType,startSiteName,startLng,startLat,endSiteName,endLng,endLat,"","","","",totalPay,"","",ownerId,"")
                //新增则创建，否则更新订单
                if (orderId.isBlank()){
                    createOrderState()
                    mPresenter.creatOrder(orderInfo!!)
                }else{
                    updateOrderState()
                    mPresenter.updateOrder(orderInfo!!)
                }
            }
            return
        }
        et!!.requestFocus()
    }

    override fun showProgress() {
        showProgressDialog("正在提交订单")
    }

    override fun dismissProgress() {
        dismissProgressDialog()
    }
    /**
     * Locks the form for an existing order: hides the count buttons, stops editing of phone and
     * name and disables both spinners.
     */
    private fun updateOrderState(){
        custom_add_order_confirm.text = "确认支付"
        cus_add_order_reduce.visibility = View.GONE
        cus_add_order_add.visibility = View.GONE
        cus_add_oder_phone.isFocusable = false
        cus_add_oder_passengerName.isFocusable = false
        custom_add_order_start.isEnabled = false
        custom_add_order_end.isEnabled = false
    }
    /**
     * Unlocks everything that updateOrderState locks, for entering a new order.
     */
    private fun createOrderState(){
        custom_add_order_confirm.text = "提交订单"
        cus_add_order_reduce.visibility = View.VISIBLE
        cus_add_order_add.visibility = View.VISIBLE
        cus_add_oder_phone.isFocusable = true
        cus_add_oder_passengerName.isFocusable = true
        custom_add_order_start.isEnabled = true
        custom_add_order_end.isEnabled = true
    }

    private fun showSuccess() {
        val dialog = AlertDialog.Builder(context).setView(R.layout.pass_dialog_recharge_sucess).setCancelable(false).create()
        dialog.show()
        Single.timer(3, TimeUnit.SECONDS).observeOn(Schedulers.io()).subscribeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<Long>{
            override fun accept(t: Long?) {
                dialog.dismiss()
                //支付成功，前往详情界面
                val bundle = Bundle()
                orderInfo!!.orderId = orderId
                bundle.putParcelable("customOrderInfo",orderInfo!!)
                startActivity(Intent(context, CustomOrderDetailActivity::class.java)
                        .putExtra("bundle",bundle)
                        .putExtra("type",orderInfo!!.state)
                        .putExtra("beginTime",beginTime))
            }
        })

    }


    /**
     * Hides the location dot and the map buttons. It creates the RouteSearch with this activity as
     * listener; routeSearch is lateinit, so this must run before any route query.
     */
    override fun setupMap() {
        val myLocationStyle = MyLocationStyle()
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE)// 设置小蓝点的类型
        aMap.setMyLocationStyle(myLocationStyle)
        aMap.uiSettings.isMyLocationButtonEnabled = false// 设置默认定位按钮是否显示
        aMap.uiSettings.isZoomControlsEnabled = false// 设置是否显示缩放按钮
        aMap.isMyLocationEnabled = false// 设置为false表示隐藏定位蓝点并不进行定位
        routeSearch = RouteSearch(this)//路线规划
        routeSearch.setRouteSearchListener(this)//路线规划监听事件
    }

    private lateinit var routeSearch: RouteSearch
    //路线规划
    private fun routSearch(startLonPoint: LatLonPoint, endLonPoint: LatLonPoint) {
        val fromAndTo = RouteSearch.FromAndTo(startLonPoint, endLonPoint)
        val drivePath = RouteSearch.DriveRouteQuery(fromAndTo, 0, null, null, "")
        routeSearch.calculateDriveRouteAsyn(drivePath)//异步方法
    }
    //绘制路线图和调整map到适合视图
    override fun onDriveRouteSearched(result: DriveRouteResult?, errorCode: Int) {
        // Joins the polylines of every step of every returned path into one list. It draws them as
        // a single 18px blue line and fits the camera to them; a null result yields an empty list.
        HILog.i(result?.paths.toString())
        val linelist: MutableList<LatLonPoint> = ArrayList()
        result?.paths?.forEach { pt ->
            pt.steps.forEach {  linelist.addAll(it.polyline)  }
        }

        aMap.addPolyline(PolylineOptions()
                .addAll(AMapUtil.convertArrList(linelist))
                .width(18f)
                .color(Color.parseColor("#537edc")))

        zoomToSpan(linelist)
    }

    //公交路线规划查询监听
    override fun onBusRouteSearched(result: BusRouteResult?, errorCode: Int) {
    }

    //步行路线查询监听
    override fun onWalkRouteSearched(result: WalkRouteResult?, errorCode: Int) {
    }

    //骑行的路线查询监听
    override fun onRideRouteSearched(result: RideRouteResult?, errorCode: Int) {
    }

    override fun setPresenter(presenter: CustomAddOrderConstract.Presenter) {
    }

    //绘制公交车路线
    private fun addOverlay2Map(items: ArrayList<BusLineItem>) {
        // Clears any earlier drawing of this overlay, draws it again and fits the camera to it.
        // mStartPoint and mEndPoint must already be set.
        val drivePath = BusRouteOverlay(App.getContext(), aMap,
                items, mStartPoint, mEndPoint)
        drivePath.removeFromMap()
        drivePath.addToMap()
        drivePath.zoomToSpan()
    }


    private fun addMarker(latLon: LatLonPoint, title: String, icon_id: Int) {
        val markerOption = MarkerOptions()
        markerOption.position(AMapUtil.convertToLatLng(latLon)).icon(BitmapDescriptorFactory.fromResource(icon_id))
                .title(title)
        aMap.addMarker(markerOption)
    }

    /**
     * Spinner items are the site names in list order, so a spinner index equals the index in the
     * list passed in.
     */
    override fun setSpinnerData(spinner: MaterialSpinner, data: List<CustomSite>) {
        spinner.setItems(data.map(CustomSite::siteName))
    }

    //地图镜头自适应规划
    fun zoomToSpan(coordin: List<LatLonPoint>) {
        if (aMap == null) return
        // Builds bounds over all the given points and animates the camera to them with 50px
        // padding.
        val b = LatLngBounds.builder()
        for (i in 0 until coordin.size) {
            b.include(LatLng(coordin[i].getLatitude(), coordin[i].getLongitude()))
        }
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(b.build(), 50))
    }

    /**
     * Reapplies the locked or unlocked form on every resume, then forwards the lifecycle to the
     * map view. Once an order has been built and isShowDetail is true, the flag is cleared first
     * so the detail screen is opened only once, and this activity finishes.
     */
    override fun onResume() {
        super.onResume()
        if (orderId.isBlank())
            createOrderState()
        else
            updateOrderState()
        custom_add_order_map.onResume()
        if (orderInfo!=null){
            if (isShowDetail){
                isShowDetail = false
                startDetail()
            }
        }
    }

    /**
     * Copies the current orderId into orderInfo, which must be non-null, and passes it with its
     * state and the departure time to the detail screen, then closes this screen.
     */
    override fun startDetail() {
        val bundle = Bundle()
        orderInfo!!.orderId = orderId
        bundle.putParcelable("customOrderInfo",orderInfo!!)
        startActivity(Intent(context,CustomOrderDetailActivity::class.java)
                .putExtra("bundle",bundle)
                .putExtra("type",orderInfo!!.state)
                .putExtra("beginTime",beginTime))
        finish()

    }

    /**
     * Reads "pay_result" from the returned extras, whose bundle must be present when data is
     * non-null. Success reports state "1" to the presenter; fail and cancel report "0"; any other
     * value reports nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (data == null) {
            return
        }
        /**
         * 支付结束，通过解析返回码来判断结果，返回码说明如下：
         * success：代表支付成功
         * fail：代表支付失败
         * cancel ：代表取消支付
         */
        val payResult = data.extras!!.getString("pay_result") ?: ""
        if (payResult.equals("success", ignoreCase = true)) {
            showInfoToast("支付成功！")
            mPresenter.updateOrderState(orderId, "1")
        } else if (payResult.equals("fail", ignoreCase = true)) {
            showErrorToast("支付失败！")
            mPresenter.updateOrderState(orderId, "0")
        } else if (payResult.equals("cancel", ignoreCase = true)) {
            showInfoToast("用户取消了支付")
            mPresenter.updateOrderState(orderId, "0")
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onPause() {
        super.onPause()
        custom_add_order_map.onPause()
    }

    /**
     * Releases the map view and unregisters the receiver registered in
     * initData(savedInstanceState).
     */
    override fun onDestroy() {
        super.onDestroy()
        custom_add_order_map.onDestroy()
        myReceiver?.let { LocalBroadcastManager.getInstance(this).unregisterReceiver(it) }
    }

   /**
    * Inner so it can read the activity's current orderId.
    */
   inner  class MyReceiver: BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // It reacts only when an order id exists and a user is logged in; it then sends the
            // order id to the wechatResult call asynchronously.
            if (orderId.isEmpty()) return
            val loginManager = LoginManager.getInstance(App.getContext())
            loginManager.user ?: return
            CustomizationApi.instance.apiService?.wechatResult(orderId)?.apply {
                 enqueue(object : Callback<String> {
                     override fun onResponse(call: Call<String>, response: Response<String>) {
                     }

                     override fun onFailure(call: Call<String>, t: Throwable) {
                     }
                 })
            }

        }
    }

    /**
     * Restores full window opacity after the payment popup closes, then locks or unlocks the form
     * depending on whether an order id is known.
     */
    private fun lightOn() {
        val lp = window.attributes
        lp.alpha = 1.0f
        window.attributes = lp
        if (orderId.isBlank())
            createOrderState()
        else
            updateOrderState()
    }

    /**
     * Dims the activity window to 30% opacity behind the payment popup.
     */
    private fun lightOff() {
        val lp = window.attributes
        lp.alpha = 0.3f
        window.attributes = lp
    }

}
