/*
 * Holds only the user's credit score, read through getCredit.
 */
package ui.modes;

/**
 * 信用记录
 */

public class CreditRecordService {

    //信用积分
    private int credit;

    public int getCredit() {
        return credit;
    }
}
