// Stand-in for AMap's 3D map SDK: a change of camera, applied to the map view's current one.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public abstract class CameraUpdate {
    abstract CameraPosition apply(CameraPosition current, MapView view);
}
