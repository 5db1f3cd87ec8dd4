// Stand-in for AMap's 3D map SDK: camera changes (zoom level, centre, a box to fit into the view).
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    /**
     * The level goes into the position as given, with no clamp to MapView.MIN_ZOOM..MAX_ZOOM such
     * as newLatLngBounds applies; AMap keeps any zoom within its map's range.
     */
    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate() {
            CameraPosition apply(CameraPosition current, MapView view) {
                return new CameraPosition(current.target, zoom);
            }
        };
    }

    public static CameraUpdate changeLatLng(final LatLng target) {
        return new CameraUpdate() {
            CameraPosition apply(CameraPosition current, MapView view) {
                return new CameraPosition(target, current.zoom);
            }
        };
    }

    /** Centres the box and takes the largest zoom at which it fits inside the view less padding px. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            CameraPosition apply(CameraPosition current, MapView view) {
                double west = MapView.mercatorX(bounds.southwest.longitude), east = MapView.mercatorX(bounds.northeast.longitude);
                double north = MapView.mercatorY(bounds.northeast.latitude), south = MapView.mercatorY(bounds.southwest.latitude);
                LatLng centre = MapView.fromMercator((west + east) / 2, (north + south) / 2);
                double zoomX = log2((view.viewWidth() - 2 * padding) / (Math.max(east - west, 1e-9) * view.tileSize()));
                double zoomY = log2((view.viewHeight() - 2 * padding) / (Math.max(south - north, 1e-9) * view.tileSize()));
                float zoom = (float) Math.max(MapView.MIN_ZOOM, Math.min(MapView.MAX_ZOOM, Math.min(zoomX, zoomY)));
                return new CameraPosition(centre, zoom);
            }
        };
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
