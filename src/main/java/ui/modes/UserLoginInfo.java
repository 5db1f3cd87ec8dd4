/*
 * Login answer payload: userid and token for later requests, the ride state, the deposit cash and
 * the phone number. Only usetype can change afterwards, through its setter.
 */
package ui.modes;

/**
 * 用户登录信息
 */

public class UserLoginInfo {

    private int userid;
    private String token;
    /**
     * 0 idle, 1 reserved, 2 riding, 3 parked temporarily.
     */
    private int usetype;
    private double cash;
    private String phonenumber;

    public int getUserid() {
        return userid;
    }

    public String getToken() {
        return token;
    }

    public int getUsetype() {
        return usetype;
    }

    public void setUsetype(int usetype) {
        this.usetype = usetype;
    }

    public double getCash() {
        return cash;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

}
