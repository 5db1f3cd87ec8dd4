/*
 * Mutable holder for one place in the search history. It has a title, a snippet line, and latitude
 * and longitude, each read and written through its own getter and setter.
 */
package ui.modes;

/**
 * 搜索历史中的地点
 */

public class LocationInfo {

    private String locationTitle;
    private String locationSnippet;
    /**
     * Coordinates are doubles here, unlike the string coordinates of VehicleLocation and
     * Trajectory, so no parsing is needed.
     */
    private double locationLatitude;
    private double locationLongitude;

    public String getLocationTitle() {
        return locationTitle;
    }

    public void setLocationTitle(String locationTitle) {
        this.locationTitle = locationTitle;
    }

    public String getLocationSnippet() {
        return locationSnippet;
    }

    public void setLocationSnippet(String locationSnippet) {
        this.locationSnippet = locationSnippet;
    }

    public double getLocationLatitude() {
        return locationLatitude;
    }

    public void setLocationLatitude(double locationLatitude) {
        this.locationLatitude = locationLatitude;
    }

    public double getLocationLongitude() {
        return locationLongitude;
    }

    public void setLocationLongitude(double locationLongitude) {
        this.locationLongitude = locationLongitude;
    }

}
