/*
 * Generic answer wrapper in which the caller picks T for the payload, such as
 * BaseDataObject<UserLoginInfo> for login, and reads it with getInfo beside the inherited retCode
 * and retDesc.
 */
package ui.modes;

/**
 * 带数据的服务器返回
 * <p>
 * info holds the payload of type T. bikeInfo is present only when the user has a bike reserved or
 * in use, and thirdid only in a third-party login answer, so both may be null.
 */

public class BaseDataObject<T> extends BaseData {

    private T info;
    private BikeInfo bikeInfo;
    private String thirdid;

    public T getInfo() {
        return info;
    }

    public BikeInfo getBikeInfo() {
        return bikeInfo;
    }

    public String getThirdid() {
        return thirdid;
    }

}
