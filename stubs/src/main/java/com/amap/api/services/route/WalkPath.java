// Stand-in for the AMap search SDK (not served here): one walk path, as its steps.
package com.amap.api.services.route;

import java.util.List;

public class WalkPath extends Path {
    private final List<WalkStep> mSteps;

    public WalkPath(float distance, long duration, List<WalkStep> steps) {
        super(distance, duration);
        mSteps = steps;
    }

    public List<WalkStep> getSteps() {
        return mSteps;
    }
}
