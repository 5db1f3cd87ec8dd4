/*
 * One track point, with latitude and longitude kept as strings that must be parsed before use.
 */
package ui.modes;

/**
 * 行程轨迹点
 */

public class Trajectory {

    private String latitude;
    private String longitude;

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

}
