/*
 * Reservation answer naming the bike number reserved at a station.
 */
package ui.modes;

/**
 * 站点车辆预约
 */

public class SiteBikeReservation extends BaseData {

    private String bikenumber;

    public String getBikenumber() {
        return bikenumber;
    }

}
