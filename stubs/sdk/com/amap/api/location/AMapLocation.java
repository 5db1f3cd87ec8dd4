// Stand-in for AMap's location SDK: a fix from Android's LocationManager, with an error code (0 = fix) and address.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    /** No fix yet from any provider. */
    public static final int ERROR_CODE_FAILURE_LOCATION = 4;
    /** The app holds no location permission. */
    public static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;

    private int errorCode;
    private String errorInfo = "success";
    private String address = "";

    AMapLocation(Location fix, String address) {
        super(fix);
        this.address = address;
    }

    AMapLocation(int errorCode, String errorInfo) {
        super("lbs");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getAddress() {
        return address;
    }
}
