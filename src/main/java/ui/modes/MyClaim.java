/*
 * Serializable subclass of BaseData carrying a bike number, an adoption date and a total revenue,
 * all as strings, on top of whatever BaseData itself holds.
 */
package ui.modes;

import java.io.Serializable;

/**
 * 我的理赔记录
 */

public class MyClaim extends BaseData implements Serializable {

    private String bikenumber;
    private String adoptdate;
    private String totalrevenue;

    public String getBikenumber() {
        return bikenumber;
    }

    public void setBikenumber(String bikenumber) {
        this.bikenumber = bikenumber;
    }

    public String getAdoptdate() {
        return adoptdate;
    }

    public void setAdoptdate(String adoptdate) {
        this.adoptdate = adoptdate;
    }

    public String getTotalrevenue() {
        return totalrevenue;
    }

    public void setTotalrevenue(String totalrevenue) {
        this.totalrevenue = totalrevenue;
    }

}
