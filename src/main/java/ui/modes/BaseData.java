/*
 * Common part of server answers, which other models extend with their own fields; retCode and
 * retDesc have getters only, so they keep the values the object was built with.
 */
package ui.modes;

import java.io.Serializable;

/**
 * 服务器返回的基础数据
 * <p>
 * retCode 1 means done and 0 a refusal the screen handles itself; a negative code never reaches
 * onNext, because the network layer turns it into an error carrying retDesc. Serializable because
 * subclasses such as MyClaim travel in intent extras.
 */

public class BaseData implements Serializable {

    private int retCode;
    private String retDesc;

    public int getRetCode() {
        return retCode;
    }

    public String getRetDesc() {
        return retDesc;
    }

}
