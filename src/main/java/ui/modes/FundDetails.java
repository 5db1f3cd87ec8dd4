package ui.modes;

/**
 * 资金明细
 */

public class FundDetails {

}
