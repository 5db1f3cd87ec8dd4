/*
 * Answer to an SMS code request, with the code itself in code.
 */
package ui.modes;

/**
 * 获取验证码
 */

public class VerificationCode extends BaseData {

    private String code;

    public String getCode() {
        return code;
    }

}
