// Stand-in for AMap's 3D map SDK: where the camera looks (centre point) and how near (zoom level).
package com.amap.api.maps.model;

public final class CameraPosition {
    /**
     * Only target and zoom: AMap's camera position also holds tilt and bearing.
     */
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
