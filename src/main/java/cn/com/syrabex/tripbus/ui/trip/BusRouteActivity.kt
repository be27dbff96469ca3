/*
 * Displays the bus transfer plans passed in by the launching intent, drawing the selected plan on
 * an AMap map and listing its steps in a vertical container below the map. initData(Bundle) reads
 * the start and end points, their titles, the raw JSON and the starting plan index. parseData then
 * fills mList, initData() draws the map overlay, and initPlan builds one pager page and one
 * indicator dot per plan. mList and mPosition are the shared state: every drawing method reads
 * mList[mPosition], so parsing must finish before any of them runs. Swiping the pager updates
 * mPosition and redraws both the map and the step list, and the lifecycle overrides forward each
 * callback to the map view.
 */
package cn.com.syrabex.tripbus.ui.trip

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import cn.com.syrabex.common.utils.DensityUtils
import cn.com.syrabex.common.widget.CustomToast
import cn.com.syrabex.tripbus.App
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.adapter.BusRoutePagerAdapter
import cn.com.syrabex.tripbus.base.BaseActivity
import cn.com.syrabex.tripbus.bean.Line
import cn.com.syrabex.tripbus.bean.PlanLine
import cn.com.syrabex.tripbus.bean.PlanSite
import cn.com.syrabex.tripbus.map.AMapUtil
import cn.com.syrabex.tripbus.map.BusLineItem
import cn.com.syrabex.tripbus.map.overlay.BusRouteOverlay
import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.model.MyLocationStyle
import com.amap.api.services.busline.BusStationItem
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.BusRouteResult
import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.RideRouteResult
import com.amap.api.services.route.RouteSearch
import com.amap.api.services.route.WalkRouteResult
import com.google.gson.stream.JsonReader
import com.yinglan.scrolllayout.ScrollLayout
import kotlinx.android.synthetic.main.activity_bus_route_new.*
import java.io.IOException
import java.io.StringReader

/**
 * Registers itself as the RouteSearch listener during setup, so walking-route results come back
 * through onWalkRouteSearched.
 */
class BusRouteActivity : BaseActivity(), RouteSearch.OnRouteSearchListener {
    private lateinit var aMap: AMap
    private var mRouteSearch: RouteSearch? = null
    private lateinit var mStartPoint: LatLonPoint
    private  var mStartTitle: String = ""
    private lateinit var mEndPoint: LatLonPoint
    private  var mEndTitle: String = ""
    private var showTraffic = false
    /**
     * Raw JSON array of plans from the "data" extra; an empty value closes the screen before
     * anything is parsed.
     */
    private var mData: String = ""
    /**
     * Plans kept in JSON order; pager pages, indicator dots and mPosition all index into this
     * list.
     */
    private val mList: ArrayList<PlanLine> = ArrayList()
    /**
     * Index of the plan being shown, seeded from the "position" extra. It must be a valid index
     * into mList once parsing is done, because the drawing methods read mList[mPosition] directly
     * and the lookup throws otherwise.
     */
    private var mPosition = 0

    override fun getLayoutId(): Int = R.layout.activity_bus_route_new

    override fun initData(savedInstanceState: Bundle?) {
        // The map view receives onCreate with the saved state before its map is read, and the
        // later lifecycle overrides keep it in step with the activity.
        mapView.onCreate(savedInstanceState)
        aMap = mapView.map
        mStartPoint = intent.getParcelableExtra("startPoint")
        mStartTitle = intent.getStringExtra("startTitle")
        mEndPoint = intent.getParcelableExtra("endPoint")
        mEndTitle = intent.getStringExtra("endTitle")
        mData = intent.getStringExtra("data")
        // The field's own initial value of 0 is passed as the default, so a missing extra opens
        // the first plan.
        mPosition = intent.getIntExtra("position", mPosition)
        title_back.setOnClickListener {
            finish()
        }
        // setupMap works on aMap, so it has to run after aMap is assigned above.
        setupMap()
        mRouteSearch = RouteSearch(context).apply {
            setRouteSearchListener(this@BusRouteActivity)
        }
        // Each tap flips showTraffic, swaps the icon to match (blue when on, gray when off) and
        // applies the new flag to the map's traffic layer.
        traffic.setOnClickListener {
            this.showTraffic = if (showTraffic) {
                traffic.setImageResource(R.drawable.ic_traffic_gray)
                false
            } else {
                traffic.setImageResource(R.drawable.ic_traffic_blue)
                true
            }
            aMap.isTrafficEnabled = this.showTraffic
        }
        // With no plan data the screen shows a toast and closes. The return keeps parseData and
        // the view builders from running on an empty mList, where mList[mPosition] would throw.
        if (mData.isEmpty()) {
            CustomToast.info(context, "没有获取到数据！")
            finish()
            return
        }
        // 对上拉菜单栏状态的监听
        scroll_layout.setOnScrollChangedListener(object : ScrollLayout.OnScrollChangedListener {
            override fun onScrollProgressChanged(currentProgress: Float) {
            }

            override fun onScrollFinished(currentStatus: ScrollLayout.Status) {
            }

            override fun onChildScroll(top: Int) {
            }
        })
        // Order matters: parseData fills mList, initData draws the overlay for mList[mPosition],
        // and initPlan builds the pager and the step list from the same entry.
        parseData()
        initData()
        initPlan()
    }

    private fun initPlan() {
        val views: MutableList<View> = ArrayList()
        for (i in mList.indices) {
            val line = mList[i]
            val itemView = layoutInflater.inflate(
                R.layout.item_solution_detail,
                viewPager,
                false
            )
            val planTitle = itemView.findViewById<TextView>(R.id.plan_title)
            val planBus = itemView.findViewById<TextView>(R.id.plan_bus)
            planTitle.text = "乘车方案${i + 1}"
            planBus.text = formatLines(line.lines)
            views.add(itemView)
        }
        // The dots are created before the listener and adapter are set, so onPageSelected can find
        // a child at both the old and the new index.
        setOvalLayout()
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                // The old dot is looked up with mPosition before that field is overwritten;
                // updating mPosition first would leave the previous dot marked as selected.
                val oldIndicator = ll_indicator.getChildAt(mPosition) as ImageView
                oldIndicator.setImageResource(R.drawable.shape_indicator_unselect)
                val newIndicator = ll_indicator.getChildAt(position) as ImageView
                newIndicator.setImageResource(R.drawable.shape_indicator_selected)
                mPosition = position
                // Redraws the map overlay, with initData clearing the map first, and rebuilds the
                // step list for the newly selected plan.
                initData()
                initSite()
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        viewPager.adapter = BusRoutePagerAdapter(views)
        viewPager.isFocusable = true
        // Opens on the plan index taken from the intent, which matches the dot that setOvalLayout
        // marked.
        viewPager.currentItem = mPosition
        viewPager.visibility = View.VISIBLE
        // Builds the step list for the starting plan; the map overlay for that plan was already
        // drawn by initData before initPlan ran.
        initSite()
    }

    /**
     * Rebuilds the indicator row with one 8dp dot and 5dp side margins per plan, giving the dot at
     * mPosition the selected drawable. removeAllViews keeps repeated calls from stacking extra
     * dots.
     */
    private fun setOvalLayout() {
        ll_indicator.removeAllViews()
        for (i in mList.indices) {
            val imageView = ImageView(context)
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            val layoutParams = LinearLayout.LayoutParams(
                DensityUtils.dp2px(context, 8f),
                DensityUtils.dp2px(context, 8f)
            )
            layoutParams.leftMargin = DensityUtils.dp2px(context, 5f)
            layoutParams.rightMargin = DensityUtils.dp2px(context, 5f)
            imageView.layoutParams = layoutParams
            imageView.setImageResource(
                if (i == mPosition) R.drawable.shape_indicator_selected else R.drawable.shape_indicator_unselect
            )
            ll_indicator.addView(imageView)
        }
    }

    /**
     * Rebuilds the step list for mList[mPosition] from scratch: a start row, then a walk or
     * same-stop row plus a ride row for each segment, then an end row. Segment i of sites is
     * paired with lines[i], so lines needs at least as many entries as sites, and each segment
     * needs at least one stop whose is_virtual is "0".
     */
    private fun initSite() {
        val sites: List<List<PlanSite>> = mList[mPosition].sites
        val lines: List<Line> = mList[mPosition].lines
        ll_container.removeAllViews()
        val itemStart = layoutInflater.inflate(
            R.layout.item_transfer_solution_detail,
            ll_container, false
        )
        val vItemImageStart = itemStart.findViewById<ImageView>(R.id.item_image)
        val vItemSiteStart = itemStart.findViewById<TextView>(R.id.item_title)
        val vItemNavigatorStart = itemStart.findViewById<ImageView>(R.id.item_navigator)
        vItemImageStart.setImageResource(R.mipmap.icon_bus_detail_start)
        vItemSiteStart.text = mStartTitle
        vItemNavigatorStart.visibility = View.GONE
        ll_container.addView(itemStart)
        for (i in sites.indices) {
            // Only stops with is_virtual "0" are shown. The filtered list sites1 supplies both the
            // rows and the distance points for this segment.
            val sites1: List<PlanSite> = sites[i].filterIndexed { _, site ->
                site.is_virtual == "0"
            }

            val line = lines[i]
            // There are three cases. The first segment is compared with the trip start, a middle
            // segment with the previous segment's last real stop, and the last segment gets that
            // check plus one against the trip end. With three segments, i = 0, 1 and 2 take the
            // three branches in turn.
            if (i == 0) {
                val site = sites1[0]
                val latLonPoint = LatLonPoint(
                    java.lang.Double.parseDouble(site.site_lat),
                    java.lang.Double.parseDouble(
                        site.site_lon
                    )
                )
                // A walk row is added only when the boarding stop is not the start point itself;
                // its text is the AMapUtil distance converted to a string.
                if (latLonPoint != mStartPoint) {
                    addFootView(AMapUtil.getDistance(mStartPoint, latLonPoint).toString())
                }
                addPassSite(sites1, line)
                // A single-segment plan never reaches the last-segment branch, so the walk to the
                // end point is added here instead.
                if (sites.size == 1) {
                    val end = sites1[sites1.size - 1]
                    val latLonPoint2 = LatLonPoint(
                        java.lang.Double.parseDouble(end.site_lat),
                        java.lang.Double.parseDouble(end.site_lon)
                    )
                    if (latLonPoint2 != mEndPoint) {
                        addFootView(AMapUtil.getDistance(latLonPoint2, mEndPoint).toString())
                    }
                }
            } else if (i != sites.size - 1) {

                // 上一段的最后一个非虚拟站点
                val site =
                    sites[i -1].last { it.is_virtual == "0" }
                // Compares the point where the rider leaves the previous bus with the point where
                // the next bus is boarded. Different points produce a walk row showing their
                // distance, and equal points produce the same-stop transfer row.
                val start = sites1[0]
                val latLonPoint = LatLonPoint(
                    java.lang.Double.parseDouble(site.site_lat),
                    java.lang.Double.parseDouble(site.site_lon)
                )
                val latLonPoint2 = LatLonPoint(
                    java.lang.Double.parseDouble(start.site_lat),
                    java.lang.Double.parseDouble(start.site_lon)
                )
                if (latLonPoint != latLonPoint2) {
                    addFootView(AMapUtil.getDistance(latLonPoint, latLonPoint2).toString())
                } else {
                    addSameSite()
                }
                addPassSite(sites1, line)
            } else {
                // 上一段的最后一个非虚拟站点
                val site =
                    sites[i -1].last { it.is_virtual == "0" }
                // Runs the same transfer check as a middle segment, then adds the walk from the
                // final alighting stop to the end point when the two points differ.
                val start = sites1[0]
                val latLonPoint = LatLonPoint(
                    java.lang.Double.parseDouble(site.site_lat),
                    java.lang.Double.parseDouble(site.site_lon)
                )
                val latLonPoint2 = LatLonPoint(
                    java.lang.Double.parseDouble(start.site_lat),
                    java.lang.Double.parseDouble(start.site_lon)
                )
                if (latLonPoint != latLonPoint2) {
                    addFootView(AMapUtil.getDistance(latLonPoint, latLonPoint2).toString())
                } else {
                    addSameSite()
                }
                addPassSite(sites1, line)
                val end = sites1[sites1.size - 1]
                val latLonPoint3 = LatLonPoint(
                    java.lang.Double.parseDouble(end.site_lat),
                    java.lang.Double.parseDouble(end.site_lon)
                )
                if (latLonPoint3 != mEndPoint) {
                    addFootView(AMapUtil.getDistance(latLonPoint3, mEndPoint).toString())
                }
            }
        }
        // The end row mirrors the start row, using the end icon and mEndTitle with the navigator
        // hidden.
        val itemEnd = layoutInflater.inflate(
            R.layout.item_transfer_solution_detail,
            ll_container, false
        )
        val vItemImageEnd = itemEnd.findViewById<ImageView>(R.id.item_image)
        val vItemSiteEnd = itemEnd.findViewById<TextView>(R.id.item_title)
        val vItemNavigatorEnd = itemEnd.findViewById<ImageView>(R.id.item_navigator)
        vItemImageEnd.setImageResource(R.mipmap.icon_bus_detail_end)
        vItemSiteEnd.text = mEndTitle
        vItemNavigatorEnd.visibility = View.GONE
        ll_container.addView(itemEnd)
    }

    /**
     * Adds a walking row whose title is "步行" + distance + "米", so a distance string of "120" gives
     * "步行120米"; the navigator icon is hidden.
     */
    private fun addFootView(distance: String) {
        val item = layoutInflater.inflate(
            R.layout.item_transfer_solution_detail,
            ll_container, false
        )
        val vItemImage = item.findViewById<ImageView>(R.id.item_image)
        val vItemSite = item.findViewById<TextView>(R.id.item_title)
        val vItemNavigator = item.findViewById<ImageView>(R.id.item_navigator)
        vItemImage.setImageResource(R.mipmap.icon_bus_detail_foot)
        vItemSite.text = "步行$distance" + "米"
        vItemNavigator.visibility = View.GONE
        ll_container.addView(item)
    }

    /**
     * Adds the ride row for one segment, showing the line name, the first and last stop names, the
     * direction and the stop count. The direction is "上行" when upordown is "1" and "下行" for any
     * other value. The count is the number of stops minus one, so 4 stops show "3站". sites must
     * not be empty, because its first and last entries are read directly.
     */
    @SuppressLint("SetTextI18n")
    private fun addPassSite(sites: List<PlanSite>, line: Line) {
        val item2 = layoutInflater.inflate(
            R.layout.item_transfer_solution_detail2,
            ll_container, false
        )
        val vLineName = item2.findViewById<TextView>(R.id.item_linename)
        val vStarting = item2.findViewById<TextView>(R.id.item_starting)
        val vUpordown = item2.findViewById<TextView>(R.id.item_upordown)
        val vNumber = item2.findViewById<CheckBox>(R.id.cb_num)
        val vPass = item2.findViewById<TextView>(R.id.item_pass)
        val vEnd = item2.findViewById<TextView>(R.id.item_end)
        vLineName.text = line.line_name
        vStarting.text = sites[0].site_name
        vUpordown.text = if (line.upordown == "1") "上行" else "下行"
        // More than two stops means there are intermediate stops to reveal, so the checkbox
        // toggles the pass-through list. With two or fewer stops, only an arrow drawable is set
        // and no listener is attached.
        if (sites.size > 2) {
            // 展开或收起途经站点
            vNumber.setOnCheckedChangeListener { _, isChecked ->
                vPass.visibility = if (isChecked) View.VISIBLE else View.GONE
            }
        } else {
            vNumber.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_arrow_down, 0)
        }
        // The pass-through text is filled in even while it is hidden, so the checkbox only has to
        // change visibility.
        vPass.text = formatSites(sites)
        vNumber.text = "${sites.size - 1}站"
        vEnd.text = sites[sites.size - 1].site_name
        ll_container.addView(item2)
    }

    /**
     * 格式化站点数据
     */
    private fun formatSites(list: List<PlanSite>): String {
        if (list.isEmpty()) {
            return ""
        }
        val sb = StringBuilder()
        // Skips the first and last stop, which the ride row shows separately, and removes spaces
        // from each name. For one or two stops the range is empty and "" is returned.
        for (i in 1 until list.size - 1) {
            val planSite: PlanSite = list[i]
            sb.append(planSite.site_name.replace(" ", "")).append("\n")
        }
        var siteStr = sb.toString()
        // Drops the trailing newline; for stops A, B, C, D the builder holds "B\nC\n", and this
        // returns "B\nC".
        if (siteStr.length > 1) {
            val index: Int = siteStr.lastIndexOf("\n")
            siteStr = siteStr.substring(0, index)
        }
        return siteStr
    }

    /**
     * Draws the selected plan on the map, starting with a clear of every overlay already on aMap.
     * Each segment then becomes a BusLineItem whose points and stations come from its stops that
     * have is_virtual "0" and a non-empty latitude and longitude, in segment order. This
     * no-argument overload is separate from the initData(Bundle) lifecycle hook.
     */
    @SuppressLint("SetTextI18n")
    private fun initData() {
        aMap.clear()
        val localList = mList[mPosition].sites
        val previousList = ArrayList<BusLineItem>()
        for (value in localList) {
            var latLonPoints=ArrayList<LatLonPoint>()
            var mBusStations=ArrayList<BusStationItem>()
            for (site in value){
                if (site.is_virtual=="0" && !site.site_lat.isNullOrEmpty() &&!site.site_lon.isNullOrEmpty()){
                    val lat = java.lang.Double.parseDouble(site.site_lat)
                    val lon = java.lang.Double.parseDouble(site.site_lon)
                    val mStart = LatLonPoint(lat, lon)
                    latLonPoints.add(mStart)
                    val station=BusStationItem()
                    station.latLonPoint = mStart
                    station.busStationName = site.site_name
                    mBusStations.add(station)
                }
            }
            val busLineItem=BusLineItem()
            busLineItem.points=latLonPoints
            busLineItem.busStations=mBusStations
            // One BusLineItem is added per segment even when that segment had no usable stops, so
            // list positions still match segment positions.
            previousList.add(busLineItem)
        }
        addOverlay2Map(previousList)
    }

    /**
     * 在地图上添加路线数据
     */
    private fun addOverlay2Map(list: ArrayList<BusLineItem>) {
        // The overlay receives the trip's start and end points along with the segments. The calls
        // then run in a fixed order: removeFromMap, addToMap, zoomToSpan.
        val overlay = BusRouteOverlay(App.getContext(), aMap, list, mStartPoint, mEndPoint)
        overlay.removeFromMap()
        overlay.addToMap()
        overlay.zoomToSpan()
    }

    /**
     * 格式化线路数据
     */
    private fun formatLines(list: List<Line>): String {
        if (list.isEmpty()) {
            return ""
        }
        // Each name is followed by " > ", and the cut below removes the last ">" so no separator
        // trails the final name.
        val sb = StringBuilder()
        for (line in list) {
            sb.append(line.line_name).append(" ").append(">").append(" ")
        }
        var lineStr = sb.toString()
        if (lineStr.length > 1) {
            val index: Int = lineStr.lastIndexOf(">")
            lineStr = lineStr.substring(0, index)
        }
        return lineStr
    }

    /**
     * 解析返回数据
     */
    private fun parseData() {
        // Reads mData as a JSON array of plan objects. Each plan may hold "walk" (a string),
        // "lines" (an array of objects with upordown, line_id and line_name) and "sites" (an array
        // of segments, each an array of stop objects). Other keys are skipped with skipValue, and
        // any missing field stays "".
        val reader = JsonReader(StringReader(mData))
        try {
            reader.beginArray()
            // Each array element becomes one PlanLine appended to mList, so the pager follows the
            // JSON order.
            while (reader.hasNext()) {
                reader.beginObject()
                var walkStr = ""
                val lines: ArrayList<Line>
                val sites: ArrayList<ArrayList<PlanSite>>
                sites = ArrayList<ArrayList<PlanSite>>()
                lines = ArrayList<Line>()
                while (reader.hasNext()) {
                    val name = reader.nextName()
                    when (name) {
                        "walk" -> walkStr = reader.nextString()
                        "lines" -> {
                            reader.beginArray()

                            while (reader.hasNext()) {
                                var upordown = ""
                                var line_id = ""
                                var line_name = ""
                                reader.beginObject()
                                while (reader.hasNext()) {
                                    val name2 = reader.nextName()
                                    when (name2) {
                                        "upordown" -> upordown = reader.nextString()
                                        "line_id" -> line_id = reader.nextString()
                                        "line_name" -> line_name = reader.nextString()
                                        else -> reader.skipValue()
                                    }
                                }
                                val line = Line(line_id, line_name, upordown)
                                lines.add(line)
                                reader.endObject()
                            }
                            reader.endArray()
                        }
                        "sites" -> {
                            reader.beginArray()
                            while (reader.hasNext()) {
                                val list = ArrayList<PlanSite>()
                                reader.beginArray()
                                while (reader.hasNext()) {
                                    var site_name = ""
                                    var site_order = ""
                                    var site_lat = ""
                                    var site_lon = ""
                                    var is_virtual = ""
                                    var site_id = ""
                                    reader.beginObject()
                                    while (reader.hasNext()) {
                                        val s: String = reader.nextName()
                                        when (s) {
                                            "site_name" -> site_name = reader.nextString()
                                            "site_order" -> site_order = reader.nextString()
                                            "site_lat" -> site_lat = reader.nextString()
                                            "site_lon" -> site_lon = reader.nextString()
                                            "is_virtual" -> is_virtual = reader.nextString()
                                            "site_id" -> site_id = reader.nextString()
                                            else -> reader.skipValue()
                                        }
                                    }
                                    // Arguments are passed in the constructor's order, starting
                                    // with site_id, not in the order the keys were read.
                                    val planSite = PlanSite(
                                        site_id, site_name, site_order,
                                        site_lat, site_lon, is_virtual
                                    )

                                    list.add(planSite)
                                    reader.endObject()
                                }
                                reader.endArray()
                                // Each inner array is one ride segment, and its position must line
                                // up with the entry at the same index in "lines", because initSite
                                // pairs them by index.
                                sites.add(list)
                            }
                            reader.endArray()
                        }
                        else -> reader.skipValue()
                    }
                }
                val planLine = PlanLine(sites, lines, walkStr)
                mList.add(planLine)
                reader.endObject()
            }
            reader.endArray()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            reader.close()
        }
    }

    /**
     * Adds the row used when the previous segment's last stop and the next segment's first stop
     * are the same point, meaning a transfer without walking.
     */
    private fun addSameSite() {
        val itemSame = layoutInflater.inflate(
            R.layout.ic_traffic_samesite,
            ll_container, false
        )
        ll_container.addView(itemSame)
    }

    //计算步行导航路线
    private fun searchRouteResult(startPoint: LatLonPoint, endPoint: LatLonPoint) {
        //起点
        val mStartPoint = startPoint
        //终点
        val mEndPoint = endPoint
        //步行路线规划
        //第一个参数表示路径规划的起点和终点，第二个参数表示步行查询模式
        val fromAndTo = RouteSearch.FromAndTo(mStartPoint, mEndPoint)
        val walkRouteQuery = RouteSearch.WalkRouteQuery(fromAndTo, 0)
        // The query runs asynchronously and its result arrives in onWalkRouteSearched on this
        // activity, which was registered as the listener at creation; the ?. skips the call while
        // mRouteSearch is null.
        mRouteSearch?.calculateWalkRouteAsyn(walkRouteQuery)
    }

    override fun onBusRouteSearched(result: BusRouteResult?, errorCode: Int) {

    }

    override fun onDriveRouteSearched(result: DriveRouteResult?, errorCode: Int) {

    }

    /**
     * Only failures are acted on: any code other than CODE_AMAP_SUCCESS shows a toast, and a
     * successful result is not read.
     */
    override fun onWalkRouteSearched(result: WalkRouteResult?, errorCode: Int) {
        if (errorCode != AMapException.CODE_AMAP_SUCCESS) {
            CustomToast.error(context, "出现错误！")
        }
    }

    override fun onRideRouteSearched(result: RideRouteResult?, errorCode: Int) {

    }

    /**
     * Each lifecycle override calls super and then passes the same event to mapView, so the map
     * view follows the activity's lifecycle.
     */
    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()
        mapView.onDestroy()
    }

    /**
     * Called once from initData(Bundle), after aMap has been taken from the map view.
     */
    private fun setupMap() {
        //自定义系统定位蓝点
        val myLocationStyle = MyLocationStyle()
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE)
        aMap.setMyLocationStyle(myLocationStyle)//设置定位蓝点的Style
        aMap.uiSettings.isMyLocationButtonEnabled = false//隐藏默认定位按钮
        aMap.uiSettings.isZoomControlsEnabled = false//隐藏地图缩放控件
        aMap.isMyLocationEnabled = false //隐藏定位蓝点
    }
}
