/*
 * Answer giving a bike's lock MAC together with its type.
 */
package ui.modes;

/**
 * 获取车辆MAC地址
 */

public class VehicleMAC extends BaseData {

    /**
     * Upper-case MAC, unlike BikeInfo.getMac(); type 3 and 4 are station bikes.
     */
    private String MAC;
    private int type;

    public String getMAC() {
        return MAC;
    }

    public int getType() {
        return type;
    }

}
