/*
 * Draws a route on an AMap. The constructor keeps the segment lists and endpoints, addToMap
 * flattens every segment into one polyline and adds start, end and node markers, and removeFromMap
 * takes back exactly what was added. The created map objects live in fields, so each addToMap
 * should be followed by removeFromMap before adding again. zoomToSpan and the node visibility
 * setter work on the same stored data.
 */
package com.kaopudian.spbike.gaode;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 路线图层：把路径各段的点连成一条线，起点、终点各画一个标记，每段的起点（途经点）画一个节点标记
 */
public class RouteOverlay {
    private AMap mAMap;
    private LatLng startPoint, endPoint;
    /**
     * Each inner list holds one step's points in order. Node markers and zoomToSpan both read it.
     */
    private List<List<LatLonPoint>> steps;
    private int lineColor;
    /**
     * Only read when addToMap runs.
     */
    private float routeWidth = 18f;

    private Polyline polyline;
    private Marker startMarker, endMarker;
    /**
     * One marker per step after the first. Emptied by removeFromMap.
     */
    private List<Marker> nodeMarkers = new ArrayList<>();

    public RouteOverlay(AMap amap, List<List<LatLonPoint>> steps, LatLonPoint start, LatLonPoint end, int lineColor) {
        this.mAMap = amap;
        this.steps = steps;
        this.startPoint = toLatLng(start);
        this.endPoint = toLatLng(end);
        this.lineColor = lineColor;
    }

    /**
     * 添加线路、起终点和节点到地图
     */
    public void addToMap() {
        List<LatLng> points = new ArrayList<>();
        // All steps are joined into one line, so a straight segment bridges the gap between the
        // end of one step and the start of the next.
        for (List<LatLonPoint> step : steps) {
            for (LatLonPoint point : step) {
                points.add(toLatLng(point));
            }
        }
        polyline = mAMap.addPolyline(new PolylineOptions().addAll(points).width(routeWidth).color(lineColor));
        // Starts at 1 because the first step begins at the start marker. Each step needs at least
        // one point, or get(0) throws.
        for (int i = 1; i < steps.size(); i++) {
            nodeMarkers.add(mAMap.addMarker(new MarkerOptions().position(toLatLng(steps.get(i).get(0)))
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))));
        }
        startMarker = mAMap.addMarker(new MarkerOptions().position(startPoint)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
        endMarker = mAMap.addMarker(new MarkerOptions().position(endPoint)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
    }

    /**
     * 去掉本图层画过的线路和标记
     */
    public void removeFromMap() {
        if (polyline != null) {
            polyline.remove();
            polyline = null;
        }
        // Start and end markers are always added together, so checking one covers both.
        if (startMarker != null) {
            startMarker.remove();
            endMarker.remove();
            startMarker = null;
            endMarker = null;
        }
        for (Marker node : nodeMarkers) {
            node.remove();
        }
        nodeMarkers.clear();
    }

    /**
     * 是否显示节点标记
     */
    public void setNodeIconVisibility(boolean visible) {
        for (Marker node : nodeMarkers) {
            node.setVisible(visible);
        }
    }

    /**
     * 线路宽度，下次 addToMap 时生效
     */
    public void setRouteWidth(float width) {
        routeWidth = width;
    }

    /**
     * 移动镜头，让整条线路都在屏幕内
     */
    public void zoomToSpan() {
        // The endpoints are included first, so the bounds are valid even with no steps. 50 is the
        // padding in pixels.
        LatLngBounds.Builder builder = LatLngBounds.builder().include(startPoint).include(endPoint);
        for (List<LatLonPoint> step : steps) {
            for (LatLonPoint point : step) {
                builder.include(toLatLng(point));
            }
        }
        mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
    }

    private static LatLng toLatLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }
}
