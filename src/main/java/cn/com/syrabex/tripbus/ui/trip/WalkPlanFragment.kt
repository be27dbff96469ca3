/*
 * Shows a walking route on a 2D AMap between a start point and an end point. The end point is
 * optional and can be supplied later. `initView` reads the points from the arguments, and
 * `setUpMap` takes the map from the child `SupportMapFragment` and centres it on the start. When
 * an end point is known, `setUpMap` places start and end markers and starts an asynchronous walk
 * search; `setNewPoint` can do the same later for new points. Results arrive in
 * `onWalkRouteSearched`, which draws the first path. The flag `isFirst` keeps the marker step to a
 * single run across both entry paths, and `isCurrentVisible` decides whether a progress dialog is
 * shown.
 */
package cn.com.syrabex.tripbus.ui.trip

import android.os.Bundle
import cn.com.syrabex.common.widget.CustomToast
import cn.com.syrabex.tripbus.App
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.base.BaseFragment
import cn.com.syrabex.tripbus.map.AMapUtil
import cn.com.syrabex.tripbus.map.overlay.WalkRouteOverlay
import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.SupportMapFragment
import com.amap.api.maps2d.model.BitmapDescriptorFactory
import com.amap.api.maps2d.model.CameraPosition
import com.amap.api.maps2d.model.MarkerOptions
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.BusRouteResult
import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.RideRouteResult
import com.amap.api.services.route.RouteSearch
import com.amap.api.services.route.WalkRouteResult

class WalkPlanFragment : BaseFragment(), RouteSearch.OnRouteSearchListener {

    /**
     * Fetched once from the child map fragment and reused; every later map call goes through this
     * reference.
     */
    private var mMap: AMap? = null
    private var mWalkRouteResult: WalkRouteResult? = null
    /**
     * Must be assigned in `initView` before `setUpMap` runs, because the camera is centred on it
     * there.
     */
    private lateinit var mStartPoint: LatLonPoint
    /**
     * Stays null when the fragment is built with the single-point `newInstance`; no search or
     * markers happen until `setNewPoint` supplies it.
     */
    private var mEndPoint: LatLonPoint? = null
    private var mRouteSearch: RouteSearch? = null
    /**
     * Shared by `setUpMap` and `setNewPoint` so the start and end markers are added only the first
     * time either one has an end point.
     */
    private var isFirst = true
    /**
     * Cleared by `onPause` or by hiding the fragment, and set again by `onResume` or by showing
     * it.
     */
    private var isCurrentVisible = true  // Activity是否显示在前台

    companion object {
        /**
         * With only a start point, the map is merely centred there, and the route waits for
         * `setNewPoint`.
         */
        fun newInstance(startPoint: LatLonPoint): WalkPlanFragment {
            return WalkPlanFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("startPoint", startPoint)
                }
            }
        }

        fun newInstance(startPoint: LatLonPoint, endPoint: LatLonPoint): WalkPlanFragment {
            return WalkPlanFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("startPoint", startPoint)
                    putParcelable("endPoint", endPoint)
                }
            }
        }
    }

    override fun getLayoutId() = R.layout.fragment_walk_plan

    override fun initView() {
        arguments?.run {
            // The non-null assertion throws if the fragment was created without a `startPoint`
            // argument.
            mStartPoint = getParcelable("startPoint")!!
            mEndPoint = getParcelable("endPoint")
        }
        setUpMap()
    }

    private fun setUpMap() {
        if (mMap == null) {
            mMap = (childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).map
        }
        mMap!!.uiSettings.isMyLocationButtonEnabled = false// 设置默认定位按钮是否显示
        mMap!!.uiSettings.isZoomControlsEnabled = false

        // This fragment is the listener, so the asynchronous result comes back through
        // `onWalkRouteSearched`.
        mRouteSearch = RouteSearch(hostContext)
        mRouteSearch!!.setRouteSearchListener(this)
        mMap!!.moveCamera(CameraUpdateFactory.newCameraPosition(
                CameraPosition.fromLatLngZoom(AMapUtil.convertToLatLng(mStartPoint), 15f)))
        // Both conditions are needed: no end point means nothing to route, and after the first run
        // markers are not added again.
        if (mEndPoint != null && isFirst) {
            isFirst = false
            setFromAndToMarker()
            searchRouteResult()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        isCurrentVisible = !hidden
    }

    private fun searchRouteResult() {
        // The dialog is skipped while the fragment is paused or hidden, but `onWalkRouteSearched`
        // dismisses it in every case.
        if (isCurrentVisible) {
            showProgressDialog("正在规划...")
        }
        val fromAndTo = RouteSearch.FromAndTo(mStartPoint, mEndPoint)
        val query = RouteSearch.WalkRouteQuery(fromAndTo, 0)// 第一个参数表示起终点，第二个参数表示走路模式
        mRouteSearch?.calculateWalkRouteAsyn(query)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        isCurrentVisible = true
    }

    override fun onPause() {
        super.onPause()
        isCurrentVisible = false
    }

    private fun setFromAndToMarker() {
        mMap?.addMarker(MarkerOptions()
                .position(AMapUtil.convertToLatLng(mStartPoint))
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_map_start)))
        mMap?.addMarker(MarkerOptions()
                .position(AMapUtil.convertToLatLng(mEndPoint))
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_map_end)))
    }

    /**
     * Each call stores both points and runs a new search; markers are only placed on the first
     * call that reaches this flag.
     */
    fun setNewPoint(startPoint: LatLonPoint, endPoint: LatLonPoint) {
        mStartPoint = startPoint
        mEndPoint = endPoint
        if (isFirst) {
            isFirst = false
            setFromAndToMarker()
        }
        searchRouteResult()
    }

    override fun onBusRouteSearched(result: BusRouteResult?, errorCode: Int) {

    }

    override fun onDriveRouteSearched(result: DriveRouteResult?, errorCode: Int) {
    }

    override fun onWalkRouteSearched(walkRouteResult: WalkRouteResult?, rCode: Int) {
        dismissProgressDialog()
        // This also removes the start and end markers placed by `setFromAndToMarker`, so only the
        // route overlay drawn below remains.
        mMap?.clear()// 清理地图上的所有覆盖物
        // Every non-success code, whatever its cause, is reported with the same distance-too-long
        // message.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (walkRouteResult != null && walkRouteResult.paths != null) {
                if (walkRouteResult.paths.size > 0) {
                    mWalkRouteResult = walkRouteResult
                    // Only the first of the returned paths is drawn, using the result's own start
                    // and target positions.
                    val walkPath = mWalkRouteResult!!.paths[0]
                    val walkRouteOverlay = WalkRouteOverlay(App.getContext(), mMap, walkPath,
                            mWalkRouteResult!!.startPos,
                            mWalkRouteResult!!.targetPos)
                    walkRouteOverlay.removeFromMap()
                    walkRouteOverlay.addToMap()
                    // Moves the camera so that the whole drawn route fits on screen.
                    walkRouteOverlay.zoomToSpan()
                } else {
                    CustomToast.info(hostContext, "对不起，没有搜索到相关数据！")
                }
            } else {
                CustomToast.info(hostContext, "对不起，没有搜索到相关数据！")
            }
        } else {
            CustomToast.info(hostContext, "起点终点距离过长！")
        }
    }

    override fun onRideRouteSearched(rideRouteResult: RideRouteResult?, rCode: Int) {

    }
}
