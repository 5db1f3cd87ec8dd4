// Stand-in for the WeChat Pay OpenSDK (billing service, not served): a pay request built from the server's prepay order.
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;

    @Override
    public int getType() {
        return ConstantsAPI.COMMAND_PAY_BY_WX;
    }

    @Override
    public boolean checkArgs() {
        for (String arg : new String[]{appId, partnerId, prepayId, packageValue, nonceStr, timeStamp, sign})
            if (arg == null || arg.isEmpty())
                return false;
        return true;
    }
}
