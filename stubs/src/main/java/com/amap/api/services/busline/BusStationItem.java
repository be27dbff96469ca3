// Stand-in for the AMap search SDK (not served here): a bus station as the app fills it in (point, name, id).
package com.amap.api.services.busline;

import com.amap.api.services.core.LatLonPoint;

public class BusStationItem {
    private LatLonPoint mLatLonPoint;
    private String mBusStationName;
    private String mBusStationId;

    public LatLonPoint getLatLonPoint() {
        return mLatLonPoint;
    }

    public void setLatLonPoint(LatLonPoint latLonPoint) {
        mLatLonPoint = latLonPoint;
    }

    public String getBusStationName() {
        return mBusStationName;
    }

    public void setBusStationName(String busStationName) {
        mBusStationName = busStationName;
    }

    public String getBusStationId() {
        return mBusStationId;
    }

    public void setBusStationId(String busStationId) {
        mBusStationId = busStationId;
    }
}
