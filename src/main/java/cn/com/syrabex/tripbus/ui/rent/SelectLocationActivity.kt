/*
 * Lets the user pick a point on a map and returns it to the caller with a readable place name. The
 * map locates the device once and moves there. Every camera move that finishes takes the map
 * centre as the chosen position and starts an asynchronous reverse geocode, whose callback fills
 * the address label and the title. The confirm menu item returns a result only when both a
 * position and a non-empty title exist, so the title is cleared while each lookup is pending. The
 * MapView is forwarded the activity's lifecycle calls.
 */
package cn.com.syrabex.tripbus.ui.rent

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar

import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.base.BaseActivity
import cn.com.syrabex.tripbus.map.AMapUtil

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

open class SelectLocationActivity : BaseActivity(), GeocodeSearch.OnGeocodeSearchListener {
    private lateinit var aMap: AMap
    private var geocodeSearch: GeocodeSearch? = null
    /**
     * Centre of the map after the last finished camera move, or the located device position; null
     * until either happens.
     */
    private var mFinalChoosePosition: LatLng? = null
    /**
     * Text returned to the caller; empty means no usable lookup result exists yet, which blocks
     * confirmation.
     */
    private var mTitle: String = ""
    override fun getLayoutId(): Int {
        return R.layout.activity_select_location
    }

    override fun initData(savedInstanceState: Bundle?) {
        // The MapView must receive onCreate with the saved state before its map is read on the
        // next lines.
        findViewById<MapView>(R.id.mapView).onCreate(savedInstanceState)// 此方法必须重写
        val mapView = findViewById<MapView>(R.id.mapView)
        aMap = mapView.map
        val toolbar = findViewById<View>(R.id.include)
        initActionBar(toolbar as Toolbar, R.drawable.icon_black_back)
        val toolbarTitle = findViewById<AppCompatTextView>(R.id.toolbar_title)
        setToolBarTitle(toolbarTitle, "地图选点")
        //地图的设置
        val myLocationStyle = MyLocationStyle()
        // Anchor (0, 0) places the icon's top-left corner, not its centre, on the located point.
        myLocationStyle.anchor(0f, 0f)
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_nearby))
        // 定位一次，且将视角移动到地图中心点
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE)
        aMap.setMyLocationStyle(myLocationStyle)
        //显示定位按钮
        aMap.uiSettings.isMyLocationButtonEnabled = true
        //显示缩放按钮
        aMap.uiSettings.isZoomControlsEnabled = true
        // Starts the one-shot location, whose result arrives in the listener registered in
        // initListener.
        aMap.isMyLocationEnabled = true // 可触发定位并显示当前位置

        // Created before initListener registers the camera listener, because every finished camera
        // move calls getAddress, which uses this object.
        geocodeSearch = GeocodeSearch(context)
        geocodeSearch!!.setOnGeocodeSearchListener(this)
        initListener()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.activity_select_location, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when(item?.itemId){
            R.id.action_sure -> {
                // A position alone is not enough: mTitle is empty while a lookup is pending or
                // after a failed one, so confirming then shows an error toast instead.
                if (mFinalChoosePosition != null && !TextUtils.isEmpty(mTitle)) {
                    // The result is carried on the activity's own launching intent, with the title
                    // under "city_name" and the LatLng under "extra_title".
                    setResult(Activity.RESULT_OK, intent.putExtra("city_name", mTitle)
                            .putExtra("extra_title", mFinalChoosePosition))
                    finish()
                } else {
                    showErrorToast("请选择地址！")
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRegeocodeSearched(result: RegeocodeResult?, code: Int) {
        // On any other code nothing changes, so the label keeps the loading text and mTitle stays
        // empty, which keeps confirmation refused.
        if (code == AMapException.CODE_AMAP_SUCCESS) {
            if (result == null || result.regeocodeAddress == null
                    || result.regeocodeAddress.formatAddress == null) {
                // With no address the title falls back to a fixed placeholder, so confirmation is
                // still allowed for this position.
                mTitle = "地图选点"
                val addressTextView = findViewById<TextView>(R.id.address_text)
                addressTextView.text = "没有获取到附近建筑物"
            } else {
                // The first point of interest is preferred: pois [A, B] gives A's title plus the
                // suffix, and a null or empty list falls back to the formatted address.
                if (result.regeocodeAddress.pois != null && result.regeocodeAddress.pois.isNotEmpty()) {
                    mTitle = result.regeocodeAddress.pois[0].title + "附近"
                } else {
                    mTitle = result.regeocodeAddress.formatAddress + "附近"
                }
                val addressTextView = findViewById<TextView>(R.id.address_text)
                addressTextView.text = mTitle
            }
        }
    }

    override fun onGeocodeSearched(geocodeResult: GeocodeResult?, rCode: Int) {
        // Only zooms the camera to level 12; the geocode result itself is not read.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(12f))
    }

    /**
     * 根据经纬度坐标获取地址
     *
     * @param position 经纬度
     */
    private fun getAddress(position: LatLng) {
        val addressTextView = findViewById<TextView>(R.id.address_text)
        addressTextView.text = getString(R.string.location_address)
        mTitle = "" // 旧地址不属于新的位置
        // 第一个参数表示一个Latlng(经纬度)，第二个参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        val query = RegeocodeQuery(AMapUtil.convertToLatLonPoint(position), 200f,
                GeocodeSearch.AMAP)
        // The answer arrives in onRegeocodeSearched; if several moves finish quickly, each
        // callback overwrites mTitle, so the last one to return decides the title.
        geocodeSearch?.getFromLocationAsyn(query) // 设置异步逆地理编码请求
    }

    private fun initListener() {
        aMap.setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
            override fun onCameraChangeFinish(cameraPosition: CameraPosition?) {
                cameraPosition?.let {
                    // Each finished move, whether by gesture or by the animation below, makes the
                    // new centre the chosen point and looks up its address.
                    mFinalChoosePosition = cameraPosition.target
                    getAddress(mFinalChoosePosition!!) }
            }
            override fun onCameraChange(cameraPosition: CameraPosition?) {
            }
        })
        aMap.setOnMyLocationChangeListener {
            mFinalChoosePosition = LatLng(it.latitude, it.longitude)
            // When this animation ends, onCameraChangeFinish replaces the position with the camera
            // target and reverse geocodes it.
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mFinalChoosePosition!!, 18f))
        }
    }

    override fun onResume() {
        super.onResume()
        findViewById<MapView>(R.id.mapView).onResume()// 需要在MapView的生命周期中调用MapView
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        findViewById<MapView>(R.id.mapView).onSaveInstanceState(outState)// 需要在MapView的生命周期中调用MapView
    }

    override fun onPause() {
        super.onPause()
        findViewById<MapView>(R.id.mapView).onPause()// 需要在MapView的生命周期中调用MapView
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<MapView>(R.id.mapView).onDestroy()// 需要在MapView的生命周期中调用MapView
    }

}
