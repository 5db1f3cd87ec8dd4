// Stand-in for the WeChat Pay OpenSDK (billing service, not served): a request sent to WeChat.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public abstract int getType();

    /** whether the request carries everything WeChat needs */
    public abstract boolean checkArgs();
}
