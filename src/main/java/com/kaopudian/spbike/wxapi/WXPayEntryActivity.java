/*
 * Receives WeChat's payment result intent, passes its errCode to WXPay.onResp, and closes at once.
 */
package com.kaopudian.spbike.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.kaopudian.spbike.wx_pay.WXPay;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信支付结果回调界面：把微信的支付结果交给 WXPay
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an initialised WXPay there is no API to decode the intent, so the screen just
        // closes.
        if (WXPay.getInstance() != null) {
            WXPay.getInstance().getWXApi().handleIntent(getIntent(), this);
        } else {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // errCode 0 maps to success, -2 to cancel, and anything else to ERROR_PAY.
        WXPay.getInstance().onResp(baseResp.errCode);
        finish();
    }
}
