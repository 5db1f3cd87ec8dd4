/*
 * A saved common address with a type code, a title, and its position as double longitude and
 * latitude.
 */
package ui.modes;

/**
 * 常用地址
 */

public class SelectCommonAddress {

    private int addresstype;
    private double lon;
    private double lat;
    private String addresstitle;

    public int getAddresstype() {
        return addresstype;
    }

    public double getLon() {
        return lon;
    }

    public double getLat() {
        return lat;
    }

    public String getAddresstitle() {
        return addresstitle;
    }

}
