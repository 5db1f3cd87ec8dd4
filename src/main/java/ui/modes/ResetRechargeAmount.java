/*
 * One two-column row of top-up options, with setLeft and setRight filling the two sides. Five
 * options make three rows, and the last row has only a left option.
 */
package ui.modes;

/**
 * 充值金额的一行(左右两个)
 * <p>
 * right stays null when an odd number of amounts leaves the last row half filled.
 */

public class ResetRechargeAmount {

    private RechargeAmountWX left;
    private RechargeAmountWX right;

    public RechargeAmountWX getLeft() {
        return left;
    }

    public void setLeft(RechargeAmountWX left) {
        this.left = left;
    }

    public RechargeAmountWX getRight() {
        return right;
    }

    public void setRight(RechargeAmountWX right) {
        this.right = right;
    }

}
