// Stand-in for AMap's search SDK (its servers can't be had): routes as straight legs through the given points, answered on the main looper.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RouteSearch {
    public static final int WalkDefault = 0;

    private static final int CODE_SUCCESS = 1000;
    /** AMap's code for a request with an invalid parameter (here: a missing start or target). */
    private static final int CODE_INVALID_PARAMS = 1901;
    /** Metres per second: walking 4.5 km/h, driving in town 30 km/h. */
    private static final double WALK_SPEED = 1.25, DRIVE_SPEED = 30 / 3.6;

    private final Handler main = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
    }

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int errorCode);

        void onDriveRouteSearched(DriveRouteResult result, int errorCode);

        void onWalkRouteSearched(WalkRouteResult result, int errorCode);

        void onRideRouteSearched(RideRouteResult result, int errorCode);
    }

    public static class FromAndTo {
        private final LatLonPoint from;
        private final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }
    }

    public static class WalkRouteQuery {
        private final FromAndTo fromAndTo;

        public WalkRouteQuery(FromAndTo fromAndTo, int mode) {
            this.fromAndTo = fromAndTo;
        }
    }

    /** Avoid areas and roads are not kept: a straight leg passes around nothing. */
    public static class DriveRouteQuery {
        private final FromAndTo fromAndTo;
        private final List<LatLonPoint> passedByPoints;

        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
                               List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
            this.fromAndTo = fromAndTo;
            this.passedByPoints = passedByPoints == null ? Collections.<LatLonPoint>emptyList() : passedByPoints;
        }
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    public void calculateWalkRouteAsyn(WalkRouteQuery query) {
        final FromAndTo ends = query.fromAndTo;
        WalkRouteResult result = null;
        if (valid(ends)) {
            List<WalkStep> steps = new ArrayList<>();
            float distance = 0;
            for (List<LatLonPoint> leg : legs(ends, Collections.<LatLonPoint>emptyList())) {
                steps.add(new WalkStep(leg));
                distance += length(leg);
            }
            result = new WalkRouteResult(ends.from, ends.to,
                    Collections.singletonList(new WalkPath(distance, Math.round(distance / WALK_SPEED), steps)));
        }
        final WalkRouteResult answer = result;
        main.post(new Runnable() {
            public void run() {
                if (listener != null)
                    listener.onWalkRouteSearched(answer, answer == null ? CODE_INVALID_PARAMS : CODE_SUCCESS);
            }
        });
    }

    public void calculateDriveRouteAsyn(DriveRouteQuery query) {
        final FromAndTo ends = query.fromAndTo;
        DriveRouteResult result = null;
        if (valid(ends)) {
            List<DriveStep> steps = new ArrayList<>();
            float distance = 0;
            for (List<LatLonPoint> leg : legs(ends, query.passedByPoints)) {
                steps.add(new DriveStep(leg));
                distance += length(leg);
            }
            result = new DriveRouteResult(ends.from, ends.to,
                    Collections.singletonList(new DrivePath(distance, Math.round(distance / DRIVE_SPEED), steps)));
        }
        final DriveRouteResult answer = result;
        main.post(new Runnable() {
            public void run() {
                if (listener != null)
                    listener.onDriveRouteSearched(answer, answer == null ? CODE_INVALID_PARAMS : CODE_SUCCESS);
            }
        });
    }

    private static boolean valid(FromAndTo ends) {
        return ends != null && ends.from != null && ends.to != null;
    }

    /** The legs from the start through each waypoint to the target. */
    private static List<List<LatLonPoint>> legs(FromAndTo ends, List<LatLonPoint> through) {
        List<LatLonPoint> points = new ArrayList<>();
        points.add(ends.from);
        points.addAll(through);
        points.add(ends.to);
        List<List<LatLonPoint>> legs = new ArrayList<>();
        for (int i = 0; i + 1 < points.size(); i++)
            legs.add(points.subList(i, i + 2));
        return legs;
    }

    private static float length(List<LatLonPoint> leg) {
        LatLonPoint a = leg.get(0), b = leg.get(1);
        return AMapUtils.calculateLineDistance(new LatLng(a.getLatitude(), a.getLongitude()),
                new LatLng(b.getLatitude(), b.getLongitude()));
    }
}
