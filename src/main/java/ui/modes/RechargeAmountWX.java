/*
 * One top-up option: a type, the amount as a string, and the integer bonus that comes with it.
 */
package ui.modes;

/**
 * 充值金额
 */

public class RechargeAmountWX {

    private int type;
    private String money;
    /**
     * A zero bonus hides the bonus line.
     */
    private int givemoney;

    public int getType() {
        return type;
    }

    public String getMoney() {
        return money;
    }

    public int getGivemoney() {
        return givemoney;
    }

}
