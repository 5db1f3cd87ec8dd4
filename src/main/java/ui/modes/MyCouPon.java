package ui.modes;

/**
 * 我的优惠券
 */

public class MyCouPon {

}
