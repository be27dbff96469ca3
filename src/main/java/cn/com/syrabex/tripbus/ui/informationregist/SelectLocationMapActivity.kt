/*
 * Lets the passenger pick a get-off point on an AMap 2D map and submit it together with the
 * phone's own position. Two sources feed the data. The one-shot locating of the phone fills
 * startLocation and mStartPosition. The camera target changes when the my-location fix moves the
 * camera or the user drags the map. Each finished camera move stores the target in
 * mFinalChoosePosition and starts a reverse-geocode query, whose answer sets mTitle and the
 * address text. The confirm menu item then sends both positions, pointNo and the address to the
 * service, and opens a web page built from the response.
 */
package cn.com.syrabex.tripbus.ui.informationregist

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import cn.com.syrabex.common.utils.JsonUtils
import cn.com.syrabex.common.utils.log.HILog
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.base.BaseActivity
import cn.com.syrabex.tripbus.bean.CardBindInfo
import cn.com.syrabex.tripbus.http.HICallback
import cn.com.syrabex.tripbus.manager.LoginManager
import cn.com.syrabex.tripbus.map.AMapUtil
import cn.com.syrabex.tripbus.ui.traffic.WebActivity

import com.amap.api.location.AMapLocation
import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.MapView
import com.amap.api.maps2d.model.BitmapDescriptorFactory
import com.amap.api.maps2d.model.CameraPosition
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.MyLocationStyle
import com.amap.api.services.core.AMapException
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult

import retrofit2.Call

/**
 * 目的地选择
 *
 */
open class SelectLocationMapActivity : BaseActivity(), GeocodeSearch.OnGeocodeSearchListener {

    /**
     * Created in initData with this activity as listener, so every reverse-geocode answer arrives
     * in onRegeocodeSearched.
     */
    private var geocodeSearch: GeocodeSearch? = null
    private lateinit var aMap: AMap
    /**
     * Address label for the chosen point. It is empty while a lookup is pending, and
     * onOptionsItemSelected refuses to submit while it is empty.
     */
    private var mTitle = ""
    // 当前手机位置
    private var mStartPosition: LatLng? = null

    // 反地址编码 坐标
    private var mFinalChoosePosition: LatLng? = null

    //详细地址 经纬度地址
    private var startLocation: String = ""



    override fun initData(savedInstanceState: Bundle?) {
        // MapView.onCreate must receive the saved state before the map is fetched. The lifecycle
        // overrides below forward the remaining calls.
        findViewById<MapView>(R.id.mapView).onCreate(savedInstanceState)
        aMap = findViewById<MapView>(R.id.mapView).map
        val toolbar = findViewById<Toolbar>(R.id.include)
        initActionBar(toolbar, R.drawable.icon_black_back)
        setToolBarTitle(findViewById(R.id.toolbar_title), "选择下车点")

        val myLocationStyle = MyLocationStyle()
        // Anchor (0, 0) puts the icon's top-left corner on the location.
        myLocationStyle.anchor(0f, 0f)
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_nearby))
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE) //定位一次，且将视角移动到地图中心点。
        aMap.setMyLocationStyle(myLocationStyle)
        aMap.uiSettings.isMyLocationButtonEnabled = true // 显示默认定位按钮

        aMap.uiSettings.isZoomControlsEnabled = true
        // With location enabled, the map reports its own fix to the OnMyLocationChangeListener set
        // in initListener. This is separate from the initLocation call below.
        aMap.isMyLocationEnabled = true// 显示定位蓝点

        geocodeSearch = GeocodeSearch(context)
        geocodeSearch!!.setOnGeocodeSearchListener(this)
        // 定位
        initLocation()
        val message = getString(R.string.locating)
        // The dialog is dismissed in onLocationSuccess.
        showProgressDialog(message)
        initListener()
    }

    private fun initListener() {
        aMap.setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
            override fun onCameraChange(cameraPosition: CameraPosition?) {
            }

            // Runs after user drags and after the animation started by the location listener, so
            // the chosen point follows the map centre after each move.
            override fun onCameraChangeFinish(cameraPosition: CameraPosition?) {
                cameraPosition?.let {
                    mFinalChoosePosition = it.target
                    getAddress(mFinalChoosePosition!!)
                }
            }
        })
        // 监听定位点
        aMap.setOnMyLocationChangeListener {
            // Animating to zoom 18 on the fix ends in onCameraChangeFinish, which starts the
            // address lookup for that point.
            mFinalChoosePosition = LatLng(it.latitude, it.longitude)
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mFinalChoosePosition!!, 18.0f))
        }
    }

    /**
     * 根据经纬度坐标获取附近地址信息
     *
     * @param latLng
     */
    private fun getAddress(latLng: LatLng) {
        // The placeholder text and the cleared mTitle stay until onRegeocodeSearched answers. A
        // query started by a later move clears them again.
        findViewById<TextView>(R.id.address_text).text = getString(R.string.location_address)
        mTitle = "" // 旧地址不属于新的位置
        val query = RegeocodeQuery(AMapUtil.convertToLatLonPoint(latLng), 200f, GeocodeSearch.AMAP)// 第一个参数表示经纬度坐标点，第二个参数表示范围多少米，第三个参数表示坐标系
        geocodeSearch?.getFromLocationAsyn(query) // 发起异步查询
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        findViewById<MapView>(R.id.mapView).onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()
        // AMap's MapView needs onResume, onPause, onSaveInstanceState and onDestroy forwarded from
        // the activity.
        findViewById<MapView>(R.id.mapView).onResume()
    }

    override fun onPause() {
        super.onPause()
        findViewById<MapView>(R.id.mapView).onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<MapView>(R.id.mapView).onDestroy()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_select_location
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.activity_select_location, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onRegeocodeSearched(result: RegeocodeResult?, rCode: Int) {
        // A non-success code changes nothing, which leaves mTitle empty, so the point cannot be
        // submitted.
        if (rCode == AMapException.CODE_AMAP_SUCCESS){
            if (result != null && result.regeocodeAddress != null
                    && result.regeocodeAddress.formatAddress != null) {
                // The first POI title is preferred over the formatted address, and either one gets
                // a fixed suffix.
                mTitle = if (result.regeocodeAddress.pois != null && result.regeocodeAddress.pois.isNotEmpty()) {
                    result.regeocodeAddress.pois[0].title + "附近"
                } else {
                    result.regeocodeAddress.formatAddress + "附近"
                }
                findViewById<TextView>(R.id.address_text).text = mTitle
            } else {
                // Without an address, the point still becomes submittable under a fixed fallback
                // title, while the text says no nearby building was found.
                mTitle = "地图选点"
                findViewById<TextView>(R.id.address_text).text = "没有获取到附近建筑物"
            }
        }
    }

    /**
     * 详细地址搜索结果
     **/
    override fun onGeocodeSearched(result: GeocodeResult?, rCode: Int) {
        // This activity starts only reverse lookups; this forward-geocode callback just zooms the
        // camera to level 12.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(12f))
    }

    override fun onLocationSuccess(location: AMapLocation) {
        super.onLocationSuccess(location)
        dismissProgressDialog()
        // startLocation and mStartPosition are taken only from a location with extras; otherwise
        // they keep their empty and null values.
        if(location.extras != null) {
            startLocation = location.address
            mStartPosition = LatLng(location.latitude, location.longitude)
        } else {
            HILog.e("定位信息， bundle is null ")
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Handle action bar item clicks here.

        if (item?.itemId == R.id.action_sure) {
            // Submitting needs both a chosen point and a title, which means a reverse-geocode
            // answer for the latest camera position.
            if (mFinalChoosePosition != null && !TextUtils.isEmpty(mTitle)) {
                requestInsertPoint()
            } else {
                showErrorToast("请选择地址！")
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * pointNO comes from the starting intent. The request is sent only for a logged-in passenger
     * with a passengerId. The start position comes from onLocationSuccess and the end position
     * from the camera.
     */
    fun requestInsertPoint() {
        val pointNo = intent.getStringExtra("pointNO")
        showProgressDialog("加载中...")
        val user = LoginManager.getInstance(context).user
        if (user != null) {
            val passengerId = user.passengerId
            if (passengerId != null) {
                val call = mService?.savePointLoaction(mStartPosition?.longitude.toString(),
                        mStartPosition?.latitude.toString(), mFinalChoosePosition?.longitude.toString(),
                        mFinalChoosePosition?.latitude.toString(), pointNo, passengerId, startLocation, mTitle)
                call?.enqueue(object :
                        HICallback() {
                    override fun onError(call: Call<String>?, code: Int, msg: String?) {
                        dismissProgressDialog()
                        if (msg != null) {
                            showToast(msg)
                        }
                    }

                    override fun onSuccess(call: Call<String>?, data: String?) {
                        dismissProgressDialog()
                        val rideBusSucessBean = JsonUtils.parse(data, CardBindInfo::class.java)
                        // The page address carries the saved point, person, plate and location
                        // fields from the response as query parameters, joined in this fixed
                        // order.
                        val webUrl = "https://trip.example/GGCX/" +
                                "webview/registerSuc.html?" +
                                "pointNo=" + rideBusSucessBean.pointNo +
                                "&pointType=" + rideBusSucessBean.pointType +
                                "&pointName=" + rideBusSucessBean.pointName +
                                "&name=" + rideBusSucessBean.realName +
                                "&idCard=" + rideBusSucessBean.idCard +
                                "&contactPhone=" + rideBusSucessBean.contactPhone +
                                "&busPlate=" + rideBusSucessBean.busPlate +
                                "&startLocation=" + rideBusSucessBean.startLocation +
                                "&endLocation=" + rideBusSucessBean.endLocation
                        // The address, a title and web_type 2 are passed to WebActivity as extras.
                        // finish removes the map screen from the back stack.
                        pushActivity(Intent(context, WebActivity::class.java)
                                .putExtra("web_url", webUrl)
                                .putExtra("extra_title", "卡点登记成功")
                                .putExtra("web_type", 2))
                        finish()
                    }
                })
            }
        }
    }


}
