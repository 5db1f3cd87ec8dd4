// Stand-in for AMap's location SDK: how an AMapLocationClient locates (providers, interval, once, address).
package com.amap.api.location;

public class AMapLocationClientOption {
    boolean needAddress = true;
    boolean onceLocation;
    long interval = 2000;

    /** Hight_Accuracy uses GPS and network. */
    public enum AMapLocationMode {
        Hight_Accuracy
    }

    /**
     * The mode is ignored here, and GPS and network are always both used, whereas AMap's SDK
     * changes which sources it uses by mode.
     */
    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean once) {
        onceLocation = once;
        return this;
    }

    /** Ignored: this client reads Android's providers and scans nothing itself. */
    public AMapLocationClientOption setWifiActiveScan(boolean scan) {
        return this;
    }

    /** Ignored: fixes are passed on as Android's providers give them. */
    public AMapLocationClientOption setMockEnable(boolean enable) {
        return this;
    }

    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }
}
