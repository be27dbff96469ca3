/*
 * Draws a walking route as one dashed polyline: it starts at the start point, runs through every
 * step's geometry in order, and ends at the target.
 */
package cn.com.syrabex.tripbus.map.overlay;

import android.content.Context;

import cn.com.syrabex.tripbus.map.AMapUtil;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkStep;

import java.util.List;

/**
 * 步行路线图层：按步行路段画出虚线
 */
public class WalkRouteOverlay extends RouteOverlay {
    private final WalkPath walkPath;

    public WalkRouteOverlay(Context context, AMap amap, WalkPath path, LatLonPoint start, LatLonPoint target) {
        super(context);
        this.aMap = amap;
        this.walkPath = path;
        // Start and target are converted here so that addToMap can pin both ends of the line.
        startLatLng = AMapUtil.convertToLatLng(start);
        endLatLng = AMapUtil.convertToLatLng(target);
    }

    public void addToMap() {
        // A missing path or step list draws nothing at all.
        if (walkPath == null || walkPath.getSteps() == null) {
            return;
        }
        // Adding the start first and the target last makes the dashed line touch both query
        // points.
        PolylineOptions options = new PolylineOptions().add(startLatLng);
        for (WalkStep step : walkPath.getSteps()) {
            List<LatLonPoint> points = step.getPolyline();
            // A step without a polyline is skipped, and the line joins the neighbouring steps
            // directly.
            if (points != null) {
                options.addAll(AMapUtil.convertArrList(points));
            }
        }
        options.add(endLatLng).color(getDottedColor()).width(getLineWidth()).setDottedLine(true);
        addOverlay(options);
    }
}
