/*
 * Plain bean holding three amounts (total revenue, today's earnings and balance) as doubles with
 * matching accessors; unlike some neighbouring beans it does not implement Serializable.
 */
package ui.modes;

/**
 * 获取用户收益
 */
public class GetUserBenefits {

    private double sumrevenue;
    private double todayearnings;
    private double balance;

    public double getSumrevenue() {
        return sumrevenue;
    }

    public void setSumrevenue(double sumrevenue) {
        this.sumrevenue = sumrevenue;
    }

    public double getTodayearnings() {
        return todayearnings;
    }

    public void setTodayearnings(double todayearnings) {
        this.todayearnings = todayearnings;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

}
