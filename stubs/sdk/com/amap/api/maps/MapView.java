// Stand-in for AMap's 3D map SDK: the map view, drawing lines, markers and my location by a Web-Mercator projection of the camera.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.location.Location;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;

import java.util.List;

public class MapView extends FrameLayout {
    static final float MIN_ZOOM = 3, MAX_ZOOM = 20;
    private static final int LAND = 0xfff2efe9, CUSTOM_LAND = 0xff1d2c4d;

    private final AMap map = new AMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean loaded;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setClickable(true);
    }

    public AMap getMap() {
        return map;
    }

    public final void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey("amap.zoom"))
            map.camera = new CameraPosition(new LatLng(savedInstanceState.getDouble("amap.lat"),
                    savedInstanceState.getDouble("amap.lon")), savedInstanceState.getFloat("amap.zoom"));
    }

    /** Nothing runs in the background to pause or resume: the map draws on the UI thread. */
    public final void onResume() {
    }

    public final void onPause() {
    }

    public final void onDestroy() {
        map.setMyLocationEnabled(false);
        map.clear();
    }

    public final void onSaveInstanceState(Bundle outState) {
        outState.putDouble("amap.lat", map.camera.target.latitude);
        outState.putDouble("amap.lon", map.camera.target.longitude);
        outState.putFloat("amap.zoom", map.camera.zoom);
    }

    // ---- projection: Web Mercator, 256 dp tiles, camera target at the view's centre ----

    static double mercatorX(double longitude) {
        return (longitude + 180) / 360;
    }

    static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static LatLng fromMercator(double x, double y) {
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
    }

    float tileSize() {
        return 256 * getResources().getDisplayMetrics().density;
    }

    /** The view's size, or the screen's before the first layout. */
    int viewWidth() {
        return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    int viewHeight() {
        return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
    }

    private double worldSize() {
        return tileSize() * Math.pow(2, map.camera.zoom);
    }

    PointF toScreen(LatLng point) {
        double world = worldSize();
        LatLng centre = map.camera.target;
        return new PointF((float) ((mercatorX(point.longitude) - mercatorX(centre.longitude)) * world + viewWidth() / 2f),
                (float) ((mercatorY(point.latitude) - mercatorY(centre.latitude)) * world + viewHeight() / 2f));
    }

    LatLng fromScreen(float x, float y) {
        double world = worldSize();
        LatLng centre = map.camera.target;
        return fromMercator(mercatorX(centre.longitude) + (x - viewWidth() / 2f) / world,
                mercatorY(centre.latitude) + (y - viewHeight() / 2f) / world);
    }

    // ---- drawing ----

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (Marker marker : map.markers) {
            View icon = marker.getView();
            PointF at = toScreen(marker.getPosition());
            int x = Math.round(at.x - icon.getMeasuredWidth() / 2f), y = Math.round(at.y - icon.getMeasuredHeight());
            icon.layout(x, y, x + icon.getMeasuredWidth(), y + icon.getMeasuredHeight());
        }
        if (!loaded) {
            loaded = true;
            post(new Runnable() {
                public void run() {
                    map.mapLoaded();
                }
            });
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The map is one flat colour with no roads, labels or tiles, unlike AMap, which draws its
        // map data under the lines and markers.
        canvas.drawColor(map.mapCustomEnable ? CUSTOM_LAND : LAND);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        for (Polyline line : map.polylines) {
            List<LatLng> points = line.getPoints();
            if (points.isEmpty())
                continue;
            Path path = new Path();
            PointF start = toScreen(points.get(0));
            path.moveTo(start.x, start.y);
            for (LatLng point : points.subList(1, points.size())) {
                PointF at = toScreen(point);
                path.lineTo(at.x, at.y);
            }
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            canvas.drawPath(path, paint);
        }
        Location me = map.myLocation;
        if (me != null) {
            PointF at = toScreen(new LatLng(me.getLatitude(), me.getLongitude()));
            float radius = (float) (me.getAccuracy() * worldSize() / (40075016.7 * Math.cos(Math.toRadians(me.getLatitude()))));
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(map.myLocationStyle.getRadiusFillColor());
            canvas.drawCircle(at.x, at.y, radius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(map.myLocationStyle.getStrokeColor());
            paint.setStrokeWidth(map.myLocationStyle.getStrokeWidth());
            canvas.drawCircle(at.x, at.y, radius, paint);
            if (map.myLocationStyle.getMyLocationIcon() != null) {
                Bitmap icon = map.myLocationStyle.getMyLocationIcon().getBitmap(getResources());
                canvas.save();
                canvas.rotate(map.myLocationRotateAngle, at.x, at.y);
                float left = at.x - icon.getWidth() / 2f, top = at.y - icon.getHeight() / 2f;
                canvas.drawBitmap(icon, null, new RectF(left, top, left + icon.getWidth(), top + icon.getHeight()), null);
                canvas.restore();
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0xff3f8fff);
                canvas.drawCircle(at.x, at.y, 8 * getResources().getDisplayMetrics().density, paint);
            }
        }
    }

    // ---- gestures: a drag moves the camera, a tap reaches the map click listener ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        // Only one-finger drags and taps are handled here, with no pinch or double-tap zoom as
        // AMap's map view gives.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(x - downX, y - downY) < ViewConfiguration.get(getContext()).getScaledTouchSlop())
                    return true;
                dragging = true;
                map.setCamera(new CameraPosition(fromScreen(viewWidth() / 2f - (x - lastX), viewHeight() / 2f - (y - lastY)), map.camera.zoom));
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    map.cameraChangeFinished();
                } else {
                    performClick();
                    map.mapClicked(fromScreen(x, y));
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
