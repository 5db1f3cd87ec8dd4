package ui.modes;

/**
 * 优惠券信息
 */

public class Couponinfo {

}
