/*
 * Mutable holder that pairs a bus line's path points with its stations, using AMap service types.
 * The setters store the given lists as they are, and the getters return them; both fields stay
 * null until set.
 */
package cn.com.syrabex.tripbus.map;

import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class BusLineItem {
    private List<LatLonPoint> mPoints;
    private List<BusStationItem> mBusStations;

    public List<BusStationItem> getBusStations() {
        return mBusStations;
    }

    public List<LatLonPoint> getPoints() {
        return mPoints;
    }

    public void setBusStations(List<BusStationItem> busStations) {
        mBusStations = busStations;
    }

    public void setPoints(List<LatLonPoint> points) {
        mPoints = points;
    }

    @Override
    public String toString() {
        return "BusLineItem{" +
                "mPoints=" + mPoints +
                ", mBusStations=" + mBusStations +
                '}';
    }
}
