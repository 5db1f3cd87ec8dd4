/*
 * One nearby bike: its number, position and type, all strings, so lon and lat must be parsed
 * before they are used as coordinates.
 */
package ui.modes;

/**
 * 附近车辆位置
 */

public class VehicleLocation {

    /**
     * Coordinates and type are strings (type "1" bicycle, "2" e-bike), unlike SiteLocation.
     */
    private String bikenumber;
    private String lon;
    private String lat;
    private String type;

    public String getBikenumber() {
        return bikenumber;
    }

    public String getLon() {
        return lon;
    }

    public String getLat() {
        return lat;
    }

    public String getType() {
        return type;
    }

}
