// Stand-in for the AMap search SDK (not served here): the length (metres) and duration (seconds) of a path.
package com.amap.api.services.route;

public class Path {
    private final float mDistance;
    private final long mDuration;

    public Path(float distance, long duration) {
        mDistance = distance;
        mDuration = duration;
    }

    public float getDistance() {
        return mDistance;
    }

    public long getDuration() {
        return mDuration;
    }
}
