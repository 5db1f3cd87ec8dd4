// Stand-in for AMap's 3D map SDK: the app's source of the user's position; the map activates it and is told each fix.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
