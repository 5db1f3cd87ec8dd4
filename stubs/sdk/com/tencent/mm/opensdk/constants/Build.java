// Stand-in for the WeChat Pay OpenSDK (billing service, not served): the lowest WeChat API level that can pay.
package com.tencent.mm.opensdk.constants;

public final class Build {
    public static final int PAY_SUPPORTED_SDK_INT = 0x0100;

    private Build() {
    }
}
