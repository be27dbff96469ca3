// Stand-in for the AMap search SDK (not served here): one step of a walk path (polyline, texts, metres, seconds).
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class WalkStep {
    private final List<LatLonPoint> mPolyline;
    private final String mInstruction;
    private final String mRoad;
    private final String mAction;
    private final float mDistance;
    private final long mDuration;

    public WalkStep(List<LatLonPoint> polyline, String instruction, String road, String action, float distance, long duration) {
        mPolyline = polyline;
        mInstruction = instruction;
        mRoad = road;
        mAction = action;
        mDistance = distance;
        mDuration = duration;
    }

    public List<LatLonPoint> getPolyline() {
        return mPolyline;
    }

    public String getInstruction() {
        return mInstruction;
    }

    public String getRoad() {
        return mRoad;
    }

    public String getAction() {
        return mAction;
    }

    public float getDistance() {
        return mDistance;
    }

    public long getDuration() {
        return mDuration;
    }
}
