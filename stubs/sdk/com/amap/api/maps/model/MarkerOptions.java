// Stand-in for AMap's 3D map SDK: what a new marker shows and where.
package com.amap.api.maps.model;

public final class MarkerOptions {
    LatLng position;
    BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    /** Ignored: this map is flat and its markers stay where the app puts them. */
    public MarkerOptions perspective(boolean perspective) {
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        // Ignored too; AMap lets a draggable marker be long-pressed and moved.
        return this;
    }
}
