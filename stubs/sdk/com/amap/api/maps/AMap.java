// Stand-in for AMap's 3D map SDK: the map behind a MapView, keeping camera, markers, lines, my location and listeners.
package com.amap.api.maps;

import android.location.Location;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class AMap {
    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    // AMap opens on Beijing at zoom 10 until the app moves the camera.
    CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10);
    final List<Marker> markers = new ArrayList<>();
    final List<Polyline> polylines = new ArrayList<>();

    private OnMapLoadedListener mapLoadedListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnCameraChangeListener cameraChangeListener;

    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private boolean locationActive;
    MyLocationStyle myLocationStyle = new MyLocationStyle();
    float myLocationRotateAngle;
    Location myLocation;
    boolean mapCustomEnable;

    /** Receives the fixes of the activated LocationSource: draws the blue dot, centres as the style says. */
    private final LocationSource.OnLocationChangedListener myLocationListener = new LocationSource.OnLocationChangedListener() {
        @Override
        public void onLocationChanged(Location location) {
            boolean first = myLocation == null;
            myLocation = location;
            int type = myLocationStyle.getMyLocationType();
            // Types 3 and 4 only recentre here, as type 2 does, because this camera position holds
            // no bearing; AMap also turns the map (3) or the location icon (4) with the phone's
            // heading.
            if ((type == 1 && first) || (type >= 2 && type <= 4))
                moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
            view.invalidate();
        }
    };

    AMap(MapView view) {
        this.view = view;
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    public final CameraPosition getCameraPosition() {
        return camera;
    }

    public final void moveCamera(CameraUpdate update) {
        setCamera(update.apply(camera, view));
        if (cameraChangeListener != null)
            cameraChangeListener.onCameraChangeFinish(camera);
    }

    /** Moves the camera (also while the user drags the map) and tells the camera listener. */
    void setCamera(CameraPosition position) {
        camera = position;
        view.requestLayout();
        view.invalidate();
        if (cameraChangeListener != null)
            cameraChangeListener.onCameraChange(camera);
    }

    void cameraChangeFinished() {
        if (cameraChangeListener != null)
            cameraChangeListener.onCameraChangeFinish(camera);
    }

    /** The marker is an image view on the map view; a tap on it reaches the marker click listener. */
    public final Marker addMarker(MarkerOptions options) {
        final ImageView icon = new ImageView(view.getContext());
        final Marker[] marker = new Marker[1];
        marker[0] = new Marker(options, icon, new Runnable() {
            public void run() {
                markers.remove(marker[0]);
                view.removeView(icon);
            }
        });
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (markerClickListener != null)
                    markerClickListener.onMarkerClick(marker[0]);
            }
        });
        markers.add(marker[0]);
        view.addView(icon, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        return marker[0];
    }

    public final Polyline addPolyline(PolylineOptions options) {
        final Polyline[] line = new Polyline[1];
        line[0] = new Polyline(options, new Runnable() {
            public void run() {
                polylines.remove(line[0]);
                view.invalidate();
            }
        });
        polylines.add(line[0]);
        view.invalidate();
        return line[0];
    }

    /** Removes every marker and line. */
    public final void clear() {
        for (Marker marker : new ArrayList<>(markers))
            marker.remove();
        polylines.clear();
        view.invalidate();
    }

    public final void setOnMapLoadedListener(OnMapLoadedListener listener) {
        mapLoadedListener = listener;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public final void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public final void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    void mapLoaded() {
        if (mapLoadedListener != null)
            mapLoadedListener.onMapLoaded();
    }

    void mapClicked(LatLng point) {
        if (mapClickListener != null)
            mapClickListener.onMapClick(point);
    }

    /** Setting the source that is already set changes nothing; another source replaces it. */
    public final void setLocationSource(LocationSource source) {
        if (source == locationSource) return;
        if (locationActive) {
            locationSource.deactivate();
            locationActive = false;
        }
        locationSource = source;
        setMyLocationEnabled(myLocationEnabled);
    }

    /** Enabling activates the location source (once); disabling deactivates it. */
    public final void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        if (enabled && !locationActive && locationSource != null) {
            locationActive = true;
            locationSource.activate(myLocationListener);
        } else if (!enabled && locationActive) {
            locationActive = false;
            locationSource.deactivate();
            myLocation = null;
            view.invalidate();
        }
    }

    public final void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
        view.invalidate();
    }

    public final void setMyLocationRotateAngle(float angle) {
        myLocationRotateAngle = angle;
        view.invalidate();
    }

    /** Ignored: this map draws no tiles to style; an enabled custom style only tints the land. */
    public void setCustomMapStylePath(String path) {
    }

    public void setMapCustomEnable(boolean enable) {
        mapCustomEnable = enable;
        view.invalidate();
    }
}
