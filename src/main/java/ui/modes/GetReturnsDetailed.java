/*
 * Serializable bean for one line of earnings detail: a bike number, an earnings date kept as text
 * and a double earning amount, each set and read through plain accessors.
 */
package ui.modes;

import java.io.Serializable;

/**
 * 获取收益明细
 */

public class GetReturnsDetailed implements Serializable {

    private String bikenumber;
    private String earningsdate;
    private double earning;

    public String getBikenumber() {
        return bikenumber;
    }

    public void setBikenumber(String bikenumber) {
        this.bikenumber = bikenumber;
    }

    public String getEarningsdate() {
        return earningsdate;
    }

    public void setEarningsdate(String earningsdate) {
        this.earningsdate = earningsdate;
    }

    public double getEarning() {
        return earning;
    }

    public void setEarning(double earning) {
        this.earning = earning;
    }

}
