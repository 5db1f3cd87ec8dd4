/*
 * Same as the driving overlay, but for a walking path: each walk step's polyline becomes one
 * segment, drawn in its own opaque ARGB colour.
 */
package com.kaopudian.spbike.gaode;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkStep;

import java.util.ArrayList;
import java.util.List;

/**
 * 步行路线图层
 */
public class WalkRouteOverlay extends RouteOverlay {

    public WalkRouteOverlay(Context context, AMap amap, WalkPath path, LatLonPoint start, LatLonPoint end) {
        super(amap, stepLines(path), start, end, 0xff1aad19);
    }

    private static List<List<LatLonPoint>> stepLines(WalkPath path) {
        List<List<LatLonPoint>> lines = new ArrayList<>();
        // Steps stay in order, so the node markers follow the walk.
        for (WalkStep step : path.getSteps()) {
            lines.add(step.getPolyline());
        }
        return lines;
    }
}
