// Stand-in for the WeChat Pay OpenSDK (billing service, not served): request/answer type numbers.
package com.tencent.mm.opensdk.constants;

public final class ConstantsAPI {
    public static final int COMMAND_PAY_BY_WX = 1;

    private ConstantsAPI() {
    }
}
