// Stand-in for AMap's 3D map SDK: switches for the map's own controls and gestures (this map draws no controls,
// so they are ignored).
package com.amap.api.maps;

public final class UiSettings {

    /**
     * Empty here; AMap applies each of these to its map.
     */
    public void setLogoBottomMargin(int margin) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setTiltGesturesEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
