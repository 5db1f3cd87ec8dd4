/*
 * Bean for one withdrawal record: bank name, withdrawal date and amount, all kept as strings, so a
 * caller doing arithmetic on the amount must parse it first.
 */
package ui.modes;

/**
 * 获取提现纪录
 */

public class GetWithdrawalRecord {

    private String bankname;
    private String withdrawaldate;
    private String money;

    public String getBankname() {
        return bankname;
    }

    public void setBankname(String bankname) {
        this.bankname = bankname;
    }

    public String getWithdrawaldate() {
        return withdrawaldate;
    }

    public void setWithdrawaldate(String withdrawaldate) {
        this.withdrawaldate = withdrawaldate;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

}
