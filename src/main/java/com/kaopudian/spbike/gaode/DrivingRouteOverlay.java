/*
 * Turns a driving path into a RouteOverlay, with each step's polyline as one segment, drawn in an
 * opaque ARGB line colour.
 */
package com.kaopudian.spbike.gaode;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;

import java.util.ArrayList;
import java.util.List;

/**
 * 驾车路线图层（行程轨迹）
 */
public class DrivingRouteOverlay extends RouteOverlay {

    public DrivingRouteOverlay(Context context, AMap amap, DrivePath path, LatLonPoint start, LatLonPoint end) {
        super(amap, stepLines(path), start, end, 0xff3f8fff);
    }

    private static List<List<LatLonPoint>> stepLines(DrivePath path) {
        List<List<LatLonPoint>> lines = new ArrayList<>();
        // Step order is kept, so RouteOverlay places a node marker at the first point of each step
        // after the first.
        for (DriveStep step : path.getSteps()) {
            lines.add(step.getPolyline());
        }
        return lines;
    }
}
