package ui.modes;

/**
 * 实名认证
 */

public class RealName extends BaseData {

}
