// Stand-in for AMap's 3D map SDK: distance helpers.
package com.amap.api.maps;

import android.location.Location;

import com.amap.api.maps.model.LatLng;

public class AMapUtils {

    /** Distance in metres on the earth's ellipsoid, as Android's Location computes it. */
    public static float calculateLineDistance(LatLng a, LatLng b) {
        if (a == null || b == null)
            return 0; // a point not known yet: no distance, as the SDK answers
        float[] metres = new float[1];
        Location.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude, metres);
        return metres[0];
    }
}
