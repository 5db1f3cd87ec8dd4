/*
 * One coupon: a name, an amount as a double, and an end date kept as a string even though it holds
 * a millisecond timestamp.
 */
package ui.modes;

/**
 * 我的优惠券
 */

public class MyCouPon {

    private String couponname;
    private double money;
    /**
     * 有效期截止，毫秒时间戳
     */
    private String enddate;

    public String getCouponname() {
        return couponname;
    }

    public double getMoney() {
        return money;
    }

    public String getEnddate() {
        return enddate;
    }

}
