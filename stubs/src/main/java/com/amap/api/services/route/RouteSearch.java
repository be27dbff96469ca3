// Stand-in for the AMap search SDK (not served here): walk and drive routes computed as the straight segment between the two points.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A route is one path of one step from the start to the end point: its polyline is the two points, its distance the
 * haversine length in metres, its duration that distance at a fixed speed (walk 1.2 m/s, drive 30 km/h).
 * The listener gets it on the main looper with code 1000, or a null result and 1901 when a point is missing.
 */
public class RouteSearch {
    /**
     * These fixed speeds in metres per second replace the durations that AMap's service returns.
     * For 1000 m on foot, round(1000 / 1.2) gives 833 s, and by car round(1000 / 8.33) gives 120
     * s.
     */
    private static final double WALK_SPEED = 1.2;
    private static final double DRIVE_SPEED = 30 / 3.6;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener mListener;

    /**
     * The context is ignored and nothing is sent to AMap's route service; the real RouteSearch
     * asks that service for road routes.
     */
    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        mListener = listener;
    }

    public void calculateWalkRouteAsyn(final WalkRouteQuery query) {
        final FromAndTo fromAndTo = query.getFromAndTo();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) return;
                if (!isValid(fromAndTo)) {
                    mListener.onWalkRouteSearched(null, AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER);
                    return;
                }
                float distance = distance(fromAndTo.getFrom(), fromAndTo.getTo());
                long duration = Math.round(distance / WALK_SPEED);
                // The step uses a fixed walk-metres text, an empty road and a fixed action instead
                // of AMap's turn-by-turn guidance.
                WalkStep step = new WalkStep(segment(fromAndTo), "步行" + Math.round(distance) + "米", "", "直行", distance, duration);
                WalkPath path = new WalkPath(distance, duration, Collections.singletonList(step));
                mListener.onWalkRouteSearched(new WalkRouteResult(fromAndTo.getFrom(), fromAndTo.getTo(), Collections.singletonList(path)), AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }

    public void calculateDriveRouteAsyn(final DriveRouteQuery query) {
        final FromAndTo fromAndTo = query.getFromAndTo();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) return;
                if (!isValid(fromAndTo)) {
                    mListener.onDriveRouteSearched(null, AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER);
                    return;
                }
                float distance = distance(fromAndTo.getFrom(), fromAndTo.getTo());
                long duration = Math.round(distance / DRIVE_SPEED);
                DriveStep step = new DriveStep(segment(fromAndTo));
                DrivePath path = new DrivePath(distance, duration, Collections.singletonList(step));
                mListener.onDriveRouteSearched(new DriveRouteResult(fromAndTo.getFrom(), fromAndTo.getTo(), Collections.singletonList(path)), AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }

    private static boolean isValid(FromAndTo fromAndTo) {
        return fromAndTo != null && fromAndTo.getFrom() != null && fromAndTo.getTo() != null;
    }

    private static List<LatLonPoint> segment(FromAndTo fromAndTo) {
        return Arrays.asList(fromAndTo.getFrom(), fromAndTo.getTo());
    }

    /** Haversine distance in metres. */
    private static float distance(LatLonPoint a, LatLonPoint b) {
        double lat1 = Math.toRadians(a.getLatitude());
        double lat2 = Math.toRadians(b.getLatitude());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return (float) (2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h))));
    }

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int errorCode);

        void onDriveRouteSearched(DriveRouteResult result, int errorCode);

        void onWalkRouteSearched(WalkRouteResult result, int errorCode);

        void onRideRouteSearched(RideRouteResult result, int errorCode);
    }

    public static class FromAndTo {
        private final LatLonPoint mFrom;
        private final LatLonPoint mTo;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            mFrom = from;
            mTo = to;
        }

        public LatLonPoint getFrom() {
            return mFrom;
        }

        public LatLonPoint getTo() {
            return mTo;
        }
    }

    public static class WalkRouteQuery {
        private final FromAndTo mFromAndTo;

        /**
         * The walk mode is dropped, as are the drive query's options.
         */
        public WalkRouteQuery(FromAndTo fromAndTo, int mode) {
            mFromAndTo = fromAndTo;
        }

        public FromAndTo getFromAndTo() {
            return mFromAndTo;
        }
    }

    /** Mode, passed-by points, avoided areas and roads do not change the straight segment. */
    public static class DriveRouteQuery {
        private final FromAndTo mFromAndTo;

        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints, List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
            mFromAndTo = fromAndTo;
        }

        public FromAndTo getFromAndTo() {
            return mFromAndTo;
        }
    }
}
