/*
 * Server answer that adds the user's invitation code to retCode and retDesc.
 */
package ui.modes;

/**
 * 获取邀请码
 */

public class Invitationcode extends BaseData {

    private String invitationCode;

    public String getInvitationCode() {
        return invitationCode;
    }

}
