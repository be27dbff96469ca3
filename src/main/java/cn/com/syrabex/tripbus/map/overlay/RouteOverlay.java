package cn.com.syrabex.tripbus.map.overlay;

import android.content.Context;
import android.graphics.Color;

import cn.com.syrabex.tripbus.R;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 路线图层基类：记录添加到地图上的标记与线，统一移除与调整视野
 */
public class RouteOverlay {
    /**
     * Everything added through addOverlay is kept here so removeFromMap can take it off the map.
     */
    protected List<Marker> stationMarkers = new ArrayList<>();
    protected List<Polyline> allPolyLines = new ArrayList<>();
    protected Marker startMarker;
    protected Marker endMarker;
    protected LatLng startLatLng;
    protected LatLng endLatLng;
    protected AMap aMap;
    protected Context mContext;
    protected boolean visible = true;

    public RouteOverlay(Context context) {
        mContext = context;
    }

    /**
     * A null map or options is a no-op; a null marker returned by the map is not recorded.
     */
    protected void addOverlay(MarkerOptions options) {
        if (options == null || aMap == null) {
            return;
        }
        Marker marker = aMap.addMarker(options);
        if (marker != null) {
            stationMarkers.add(marker);
        }
    }

    protected void addOverlay(PolylineOptions options) {
        if (options == null || aMap == null) {
            return;
        }
        Polyline polyline = aMap.addPolyline(options);
        if (polyline != null) {
            allPolyLines.add(polyline);
        }
    }

    /**
     * 路线添加完毕：标出起点和终点
     */
    protected void finishAddToMap() {
        // Start and end markers are held in their own fields, not in stationMarkers, so
        // removeFromMap removes them separately.
        if (aMap == null) {
            return;
        }
        if (startLatLng != null) {
            startMarker = aMap.addMarker(new MarkerOptions().position(startLatLng).title("起点").visible(visible)
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_map_start)));
        }
        if (endLatLng != null) {
            endMarker = aMap.addMarker(new MarkerOptions().position(endLatLng).title("终点").visible(visible)
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_map_end)));
        }
    }

    /**
     * 去掉图层上所有的标记与线
     */
    public void removeFromMap() {
        if (startMarker != null) {
            startMarker.remove();
        }
        if (endMarker != null) {
            endMarker.remove();
        }
        for (Marker marker : stationMarkers) {
            marker.remove();
        }
        for (Polyline line : allPolyLines) {
            line.remove();
        }
        // Lists are cleared after removal so a second call does not remove the same objects again.
        stationMarkers.clear();
        allPolyLines.clear();
    }

    /**
     * 调整视野，使起点、终点与整条路线可见
     */
    public void zoomToSpan() {
        if (aMap == null) {
            return;
        }
        LatLngBounds.Builder b = LatLngBounds.builder();
        // build() is only reached once at least one point was included; with nothing to include,
        // the camera does not move.
        boolean empty = true;
        if (startLatLng != null) {
            b.include(startLatLng);
            empty = false;
        }
        if (endLatLng != null) {
            b.include(endLatLng);
            empty = false;
        }
        for (Polyline line : allPolyLines) {
            for (LatLng point : line.getPoints()) {
                b.include(point);
                empty = false;
            }
        }
        if (!empty) {
            // 50 is the padding in pixels around the bounds.
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(b.build(), 50));
        }
    }

    /**
     * Shared by solid and dotted lines; subclasses can override.
     */
    protected float getLineWidth() {
        return 18f;
    }

    protected int getLineColor() {
        return Color.parseColor("#2776FF");
    }

    protected int getDottedColor() {
        return Color.parseColor("#6DB74D");
    }
}
