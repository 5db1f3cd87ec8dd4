// Stand-in for the WeChat Pay OpenSDK (billing service, not served): WeChat is "installed"; a payment comes back unpaid (cancelled) unless a test set the next answer.
package com.tencent.mm.opensdk.openapi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

public class WXAPIFactory {
    /** extras of the answer handed to the app's <package>.wxapi.WXPayEntryActivity */
    static final String EXTRA_TYPE = "wxstub.type";
    static final String EXTRA_ERR_CODE = "wxstub.errCode";
    static final String EXTRA_ERR_STR = "wxstub.errStr";
    static final String EXTRA_PREPAY_ID = "wxstub.prepayId";

    private static Integer nextPayResult;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new WXApi(context, appId);
    }

    /** Tests only: errCode of the next pay answer (0 paid, -1 failed), used once; otherwise -2 (cancelled). */
    public static synchronized void setNextPayResult(int errCode) {
        nextPayResult = errCode;
    }

    private static synchronized int takePayResult() {
        int errCode = nextPayResult != null ? nextPayResult : BaseResp.ErrCode.ERR_USER_CANCEL;
        nextPayResult = null;
        return errCode;
    }

    private static class WXApi implements IWXAPI {
        private final Context context;
        private String appId;

        WXApi(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            // Always true in this stub, unlike the real SDK, which reports whether WeChat is on
            // the device.
            return true;
        }

        @Override
        public int getWXAppSupportAPI() {
            // Fixed at the pay level here, where the real SDK reads the level of the installed
            // WeChat.
            return Build.PAY_SUPPORTED_SDK_INT;
        }

        /** A pay request is answered by starting the app's own wxapi.WXPayEntryActivity with the answer. */
        @Override
        public boolean sendReq(BaseReq req) {
            if (!(req instanceof PayReq) || !req.checkArgs() || appId == null)
                return false;
            // Instead of opening WeChat as the real SDK does, the answer comes straight back to
            // the app's own WXPayEntryActivity, as cancelled unless a test set another result.
            int errCode = takePayResult();
            String pkg = context.getPackageName();
            Intent answer = new Intent();
            answer.setComponent(new ComponentName(pkg, pkg + ".wxapi.WXPayEntryActivity"));
            answer.putExtra(EXTRA_TYPE, ConstantsAPI.COMMAND_PAY_BY_WX);
            answer.putExtra(EXTRA_ERR_CODE, errCode);
            answer.putExtra(EXTRA_ERR_STR, errCode == BaseResp.ErrCode.ERR_OK ? "" : "未支付");
            answer.putExtra(EXTRA_PREPAY_ID, ((PayReq) req).prepayId);
            if (!(context instanceof Activity))
                answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(answer);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || intent.getIntExtra(EXTRA_TYPE, 0) != ConstantsAPI.COMMAND_PAY_BY_WX)
                return false;
            PayResp resp = new PayResp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
            resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
            resp.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
            handler.onResp(resp);
            return true;
        }
    }
}
