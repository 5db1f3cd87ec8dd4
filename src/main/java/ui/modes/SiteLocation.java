/*
 * One nearby station: its number, its position as doubles, its station type, and how many bikes it
 * holds.
 */
package ui.modes;

/**
 * 附近站点位置
 */

public class SiteLocation {

    private String sitenumber;
    private double lon;
    private double lat;
    /**
     * 1 bicycle station, 2 e-bike station.
     */
    private int sitetype;
    private int bikecount;

    public String getSitenumber() {
        return sitenumber;
    }

    public double getLon() {
        return lon;
    }

    public double getLat() {
        return lat;
    }

    public int getSitetype() {
        return sitetype;
    }

    public int getBikecount() {
        return bikecount;
    }

}
