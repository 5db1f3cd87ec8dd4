/*
 * Deposit answer holding the amount and its type, both kept as strings as received.
 */
package ui.modes;

/**
 * 押金金额
 */

public class DepositBalance {

    /**
     * type is a string too and is parsed as an int by the callers.
     */
    private String money;
    private String type;

    public String getMoney() {
        return money;
    }

    public String getType() {
        return type;
    }

}
