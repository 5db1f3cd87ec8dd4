/*
 * One trip in the trip history, with every value kept as a string as received. A duration has to
 * be computed by parsing starttime and endtime; for example, 1500000060000 minus 1500000000000
 * gives 60000 ms, a one-minute ride.
 */
package ui.modes;

/**
 * 我的行程
 */

public class Mytrip {

    /**
     * All strings; starttime and endtime are decimal millisecond timestamps.
     */
    private String id;
    private String bikenumber;
    private String fee;
    private String starttime;
    private String distance;
    private String endtime;

    public String getId() {
        return id;
    }

    public String getBikenumber() {
        return bikenumber;
    }

    public String getFee() {
        return fee;
    }

    public String getStarttime() {
        return starttime;
    }

    public String getDistance() {
        return distance;
    }

    public String getEndtime() {
        return endtime;
    }

}
