/*
 * User profile as the server sends it. It holds identity, contact and avatar fields, the numbers
 * credit, cash and balance, and the authentication flag. Only usetype has a setter; everything
 * else keeps the value it was built with.
 */
package ui.modes;

/**
 * 用户个人信息
 */

public class PersonalInfo {

    private int userid;
    /**
     * Together with userid this authorizes later requests, as AppRunner passes both to
     * getPersonalInfo.
     */
    private String token;
    private String company;
    private String username;
    private String nickname;
    private String phonenumber;
    private String headportrait;
    private int credit;
    private double cash;
    private double balance;
    /**
     * 1 once the real name is verified, 0 before.
     */
    private int authentication;
    private int usetype;

    public int getUserid() {
        return userid;
    }

    public String getToken() {
        return token;
    }

    public String getCompany() {
        return company;
    }

    public String getUsername() {
        return username;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public String getHeadportrait() {
        return headportrait;
    }

    public int getCredit() {
        return credit;
    }

    public double getCash() {
        return cash;
    }

    public double getBalance() {
        return balance;
    }

    public int getAuthentication() {
        return authentication;
    }

    public void setUsetype(int usetype) {
        this.usetype = usetype;
    }

}
