// Stand-in for AMap's location SDK (a device): reads Android's LocationManager and hands each fix to every listener.
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AMapLocationClient {
    private final Context context;
    private final LocationManager manager;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<AMapLocationListener> listeners = new ArrayList<>();
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final LocationListener providerListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliverFix(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
        manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Adds a listener; every listener added gets every fix. */
    public void setLocationListener(AMapLocationListener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    /**
     * Listens to GPS and the network provider and answers at once with the newest known fix, or with
     * an error when there is no permission or no fix yet.
     */
    public void startLocation() {
        stopLocation();
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            deliverLater(new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "缺少定位权限"));
            return;
        }
        started = true;
        Location newest = null;
        for (String provider : providers()) {
            if (!manager.isProviderEnabled(provider))
                continue;
            manager.requestLocationUpdates(provider, option.interval, 0, providerListener, Looper.getMainLooper());
            Location last = manager.getLastKnownLocation(provider);
            if (last != null && (newest == null || last.getTime() > newest.getTime()))
                newest = last;
        }
        if (newest != null) {
            final Location fix = newest;
            main.post(new Runnable() {
                public void run() {
                    deliverFix(fix);
                }
            });
        } else {
            deliverLater(new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_LOCATION, "定位失败，没有可用的定位结果"));
        }
    }

    public void stopLocation() {
        started = false;
        manager.removeUpdates(providerListener);
    }

    public void onDestroy() {
        stopLocation();
        listeners.clear();
    }

    private List<String> providers() {
        return Arrays.asList(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER);
    }

    private void deliverFix(Location fix) {
        if (!started)
            return;
        if (option.onceLocation)
            stopLocation();
        // Coordinates are passed on exactly as Android's providers give them, whereas AMap's SDK
        // reports GCJ-02 coordinates inside China, and the address comes from Android's Geocoder
        // rather than from AMap's own service.
        deliver(new AMapLocation(fix, option.needAddress ? address(fix) : ""));
    }

    private String address(Location fix) {
        if (!Geocoder.isPresent())
            return "";
        try {
            List<Address> found = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            if (found == null || found.isEmpty())
                return "";
            Address a = found.get(0);
            return a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : "";
        } catch (Exception e) {
            return "";
        }
    }

    private void deliverLater(final AMapLocation location) {
        main.post(new Runnable() {
            public void run() {
                deliver(location);
            }
        });
    }

    private void deliver(AMapLocation location) {
        for (AMapLocationListener listener : new ArrayList<>(listeners))
            listener.onLocationChanged(location);
    }
}
