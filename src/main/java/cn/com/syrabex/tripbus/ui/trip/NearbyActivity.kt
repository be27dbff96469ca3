/*
 * Shows bus stops around the user on a map and in a list, and lets the user pick a route at a
 * stop. The location callback, and every camera move that ends while no marker is selected, call
 * the service with the map centre. The result is sorted by distance into `sites`, and each stop
 * gets a marker whose title is its index in that list. The info window and the list read `sites`
 * by that index. Tapping a marker sets `isShowInfo`, which blocks reloads until the map itself is
 * tapped, so the list a shown window reads from is not replaced.
 */
package cn.com.syrabex.tripbus.ui.trip

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import cn.com.syrabex.common.utils.JsonUtils
import cn.com.syrabex.common.utils.OutdatedUtils
import cn.com.syrabex.common.utils.StringUtil
import cn.com.syrabex.common.utils.log.HILog
import cn.com.syrabex.common.widget.CustomToast
import cn.com.syrabex.common.widget.DividerDecoration
import cn.com.syrabex.tripbus.R
import cn.com.syrabex.tripbus.adapter.LineAdapter
import cn.com.syrabex.tripbus.adapter.NearbySiteAdapter
import cn.com.syrabex.tripbus.base.BaseActivity
import cn.com.syrabex.tripbus.bean.NearbyLine
import cn.com.syrabex.tripbus.bean.NearbySite
import cn.com.syrabex.tripbus.http.HICallback
import com.amap.api.location.AMapLocation
import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.model.BitmapDescriptorFactory
import com.amap.api.maps2d.model.CameraPosition
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.Marker
import com.amap.api.maps2d.model.MarkerOptions
import kotlinx.android.synthetic.main.activity_nearby.*
import retrofit2.Call
import java.util.Collections

class NearbyActivity : BaseActivity(), AMap.InfoWindowAdapter, AMap.OnMapClickListener, AMap.OnMarkerClickListener {

    private var infoWindow: View? = null
    private lateinit var aMap: AMap
    private lateinit var siteAdapter: NearbySiteAdapter
    private var sites: List<NearbySite> = ArrayList()
    private var mTransAnimator: ObjectAnimator? = null
    private var currentPoint: LatLng? = null

    private var oldMarker: Marker? = null
    private val markers = ArrayList<Marker>()


    companion object {
        @JvmStatic
        fun formatDistance(distance: String): String {
            return if (StringUtil.isBland(distance)) {
                "0"
            } else {
                var d = distance
                if (distance.contains(".")) {
                    d = distance.substring(0, distance.indexOf("."))
                }
                val i = d.toInt() / 1000
                if (i > 0) {
                    String.format("%d千", i)
                } else {
                    String.format("%d", d.toInt())
                }
            }

        }

        @JvmStatic
        fun formatLines(lines: List<NearbyLine>): String {
            if (lines.isEmpty()) {
                return ""
            }
            val sb = StringBuilder()
            lines.forEach { data ->
                val isNumeric = StringUtil.isNumeric(data.line_name)
                sb.append(data.line_name)
                if (isNumeric) {
                    sb.append("路")
                }
                sb.append("、")
            }
            var lineText = sb.toString()
            if (lineText.length > 1) {
                lineText = lineText.substring(0, lineText.length - 1)
            }
            return lineText
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_nearby

    }

    override fun initData(bundle: Bundle?) {
        // The MapView must get onCreate before `map` is read.
        mapView.onCreate(bundle)
        aMap = mapView.map

        initActionBar(include, R.drawable.icon_black_back)
        setToolBarTitle(toolbar_title, R.string.nearby)
        siteRecycler.layoutManager = LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false)
        siteRecycler.addItemDecoration(DividerDecoration(OutdatedUtils.getColor(getContext(), R.color.border_color), 1))
        siteAdapter = NearbySiteAdapter(R.layout.item_nearby_site)
        // A list row opens the same route picker as the info window's button.
        siteAdapter.setOnItemClickListener { adapter, _, position ->
            val item: NearbySite = adapter.getItem(position) as NearbySite
            selectLine(item.lines)
        }
        siteAdapter.bindToRecyclerView(siteRecycler)

        nearby_line.setOnClickListener {
            // Gathers the routes of every loaded stop and tags each with the name of the stop it
            // came from. Equal routes collapse only as far as NearbyLine's equality allows.
            val data = HashSet<NearbyLine>()
            sites.forEach { f ->
                f.lines.forEach { l ->
                    l.lastSite = f.site_name
                    data.add(l)
                }
            }
            startActivity(Intent(getContext(), NearbyLineActivity::class.java)
                    .putExtra("location", currentPoint)
                    .putExtra("lines", ArrayList<NearbyLine>(data)))
        }
        aMap.uiSettings.isMyLocationButtonEnabled = false
        aMap.uiSettings.isZoomControlsEnabled = false
        initLocation()
        aMap.setOnMapClickListener(this)
        aMap.setOnMarkerClickListener(this)
        aMap.setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
            override fun onCameraChange(cameraPosition: CameraPosition?) {
            }

            // A reload fires only after the camera settles, and not while a marker's info window
            // is shown.
            override fun onCameraChangeFinish(cameraPosition: CameraPosition?) {
                if (isShowInfo) {
                    return
                }
                cameraPosition?.let {
                    val target = cameraPosition.target
                    startTransAnimator()
                    initData(target.latitude.toString(), target.longitude.toString())
                }
            }
        })
        aMap.setInfoWindowAdapter(this)
        // Bounces the centre pin up 80 px and back over 800 ms while a reload starts.
        mTransAnimator = ObjectAnimator.ofFloat(iv_center_location, "translationY", 0f, -80f, 0f)
        mTransAnimator?.duration = 800
    }

    /**
     * A press during a running bounce is ignored rather than restarting it.
     */
    private fun startTransAnimator() {
        if (mTransAnimator != null) {
            if (mTransAnimator?.isRunning!!) {

            } else {
                mTransAnimator?.start()
            }
        }
    }

    private fun initData(lat: String, lon: String) {
        // The service takes longitude before latitude.
        mService?.nearbySite(lon, lat)?.enqueue(object : HICallback() {
            override fun onSuccess(call: Call<String>?, data: String?) {
                sites = JsonUtils.parseList(data, NearbySite::class.java)
                if (sites.isNotEmpty()) {
                    // Sorting must come before the markers are built, because each marker's title
                    // is its index in this sorted order.
                    Collections.sort(sites) { a, b ->
                        a.distance.toInt().compareTo(b.distance.toInt())
                    }
                    nearby_line.visibility = View.VISIBLE
                    // Old markers are removed before new ones are added so titles never point into
                    // a previous result.
                    markers.forEach {
                        it.remove()
                    }
                    markers.clear()
                    // Stops without coordinates get no marker, but they keep their index, so the
                    // remaining titles still match `sites`.
                    sites.forEachIndexed { index, site ->
                        if (!site.site_lat.isBlank() && !site.site_lon.isBlank()) {
                            val lat0 = site.site_lat.toDouble()
                            val long = site.site_lon.toDouble()
                            addMarkersToMap(index, LatLng(lat0, long), site.site_name)
                        }
                    }
                    siteAdapter.setNewData(sites)
                } else {
                    markers.forEach {
                        it.remove()
                    }
                    siteAdapter.setEmptyView(R.layout.layout_empty_view, siteRecycler)
                    siteAdapter.setNewData(null)
                    nearby_line.visibility = View.GONE
                    CustomToast.info(getContext(), "附近没有站点")
                }
            }

            // On failure `sites` and the markers are left as they were, and only the empty view is
            // set.
            override fun onError(call: Call<String>?, code: Int, msg: String?) {
                siteAdapter.setEmptyView(R.layout.layout_empty_view, siteRecycler)
            }
        })
    }

    /**
     * This flag is true from a marker tap until a map tap, and it suppresses camera-driven reloads
     * in that time.
     */
    private var isShowInfo = false

    /**
     * Clears the selection by hiding the window and restoring the normal icon of the last tapped
     * marker.
     */
    override fun onMapClick(latLng: LatLng?) {
        if (oldMarker != null) {
            oldMarker?.hideInfoWindow()
            oldMarker?.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_marker_normal))
            isShowInfo = false
        }
    }

    /**
     * Swaps the previous marker back to the normal icon and highlights this one. Returning false
     * lets the map run its default handling, which shows the window built by getInfoWindow.
     */
    override fun onMarkerClick(marker: Marker?): Boolean {
        if (oldMarker != null) {
            oldMarker?.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_marker_normal))
        }
        oldMarker = marker
        marker?.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_marker_selected))
        isShowInfo = true
        return false
    }

    /**
     * Returns null because getInfoWindow supplies the whole window.
     */
    override fun getInfoContents(marker: Marker): View? {
        return null
    }

    @SuppressLint("InflateParams")
    override fun getInfoWindow(marker: Marker): View? {
        if (infoWindow == null) {
            infoWindow = layoutInflater.inflate(R.layout.item_marker_window, null)
        }
        render(marker, infoWindow!!)

        return infoWindow
    }

    private fun render(marker: Marker, view: View) {
        // The title holds the marker's index into `sites` as set in addMarkersToMap, so `sites`
        // must still be the list the markers were built from.
        val position = marker.title.toInt()
        val item: NearbySite = sites[position]
        val siteView = view.findViewById<TextView>(R.id.marker_site)
        val distanceView = view.findViewById<TextView>(R.id.marker_distance)
        val lineView = view.findViewById<TextView>(R.id.marker_line)
        val selectLine = view.findViewById<TextView>(R.id.select_line)
        siteView.text = item.site_name
        distanceView.text = getString(R.string.distance_about, formatDistance(item.distance.toString()))
        lineView.text = formatLines(item.lines)
        selectLine.setOnClickListener {
            selectLine(item.lines)
        }
    }

    /**
     * Each row in the dialog starts the route detail with the user's point, the route id, its name
     * and its direction field.
     */
    private fun selectLine(lines: List<NearbyLine>) {
        if (lines.isEmpty()) {
            CustomToast.info(getContext(), "没有线路信息！")
            return
        }
        AlertDialog.Builder(getContext())
                .setTitle("选择线路：")
                .setAdapter(LineAdapter(getContext(), lines)) { dialog, which ->
                    val item = lines[which]
                    startActivity(Intent(getContext(), LineDetailNewActivity::class.java)
                            .putExtra("location", currentPoint)
                            .putExtra("id",item.line_id)
                            .putExtra("title",item.line_name)
                            .putExtra("position", item.upordown))
                    dialog.dismiss()
                }.show()

    }

    override fun onDestroy() {
        super.onDestroy()
        mapView.onDestroy()
    }

    /**
     * A location without extras is only logged, so no point is stored and no reload runs.
     * Otherwise the map centres at zoom 15 and stops are loaded for that fix.
     */
    override fun onLocationSuccess(location: AMapLocation) {
        if (location.extras != null) {
            currentPoint = LatLng(location.latitude, location.longitude)
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentPoint, 15f))
            initData(location.latitude.toString(), location.longitude.toString())
        } else {
            HILog.e("定位信息， bundle is null ")

        }
    }

    /**
     * The MapView needs the host's lifecycle calls passed on to it.
     */
    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView.onSaveInstanceState(outState)
    }

    /**
     * The title carries the list index and the snippet carries the stop name. Each marker is kept
     * so the next load can remove it.
     */
    private fun addMarkersToMap(index: Int, latLng: LatLng, content: String) {
        val markerOptions = MarkerOptions()
                .position(latLng)
                .title(index.toString())
                .snippet(content)
                .draggable(false)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_marker_normal))
        val marker = aMap.addMarker(markerOptions)
        markers.add(marker)
    }
}
