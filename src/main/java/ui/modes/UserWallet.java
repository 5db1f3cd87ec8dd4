/*
 * Wallet answer holding the balance and the cash deposit, both kept as strings as received.
 */
package ui.modes;

/**
 * 用户钱包
 */

public class UserWallet {

    /**
     * Both amounts are strings: balance is parsed as a float and cash as an int, and cash is
     * compared as text with the deposit options.
     */
    private String balance;
    private String cash;

    public String getBalance() {
        return balance;
    }

    public String getCash() {
        return cash;
    }

}
