// Stand-in for the AMap search SDK (not served here): one drive path, as its steps.
package com.amap.api.services.route;

import java.util.List;

public class DrivePath extends Path {
    private final List<DriveStep> mSteps;

    public DrivePath(float distance, long duration, List<DriveStep> steps) {
        super(distance, duration);
        mSteps = steps;
    }

    public List<DriveStep> getSteps() {
        return mSteps;
    }
}
