/*
 * Draws one bus line on the map, using the shared drawing helpers of RouteOverlay. The constructor
 * stores the map and the line item; addToMap then adds the route polyline and one marker for each
 * station.
 */
package cn.com.syrabex.tripbus.map.overlay;

import android.content.Context;

import cn.com.syrabex.tripbus.R;
import cn.com.syrabex.tripbus.map.AMapUtil;
import cn.com.syrabex.tripbus.map.BusLineItem;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.services.busline.BusStationItem;

import java.util.List;

/**
 * 显示一条公交线路：线路走向与沿途站点
 */
public class BusLineOverlay extends RouteOverlay {
    private final BusLineItem mBusLineItem;

    public BusLineOverlay(Context context, AMap amap, BusLineItem busLineItem) {
        super(context);
        // The base constructor receives only the context, so the map is assigned here before
        // addToMap uses it.
        this.aMap = amap;
        this.mBusLineItem = busLineItem;
    }

    public void addToMap() {
        // The polyline is drawn only when the line has points; station markers are added either
        // way.
        if (mBusLineItem.getPoints() != null && !mBusLineItem.getPoints().isEmpty()) {
            addOverlay(new PolylineOptions()
                    .addAll(AMapUtil.convertArrList(mBusLineItem.getPoints()))
                    .color(getLineColor())
                    .width(getLineWidth()));
        }
        List<BusStationItem> stations = mBusLineItem.getBusStations();
        if (stations != null) {
            for (BusStationItem station : stations) {
                // The title holds the station name and the snippet holds the station id. The
                // anchor at (0.5, 0.5) centres the icon on the stop, and visibility follows the
                // inherited visible flag.
                addOverlay(new MarkerOptions().position(AMapUtil.convertToLatLng(station.getLatLonPoint()))
                        .title(station.getBusStationName()).snippet(station.getBusStationId())
                        .anchor(0.5f, 0.5f).visible(visible)
                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_map_site)));
            }
        }
    }
}
