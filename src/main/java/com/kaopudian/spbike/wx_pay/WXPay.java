/*
 * Wraps the WeChat open SDK for app payment. init creates and registers one IWXAPI, doPay
 * validates and sends a PayReq, and the answer comes back later through WXPayEntryActivity, which
 * passes its error code to onResp. The callback given to doPay is kept in a field between those
 * two steps and cleared after use, so only the latest payment gets a result.
 */
package com.kaopudian.spbike.wx_pay;

import android.content.Context;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付
 * 支付前调用 init，再用 getInstance().doPay 发起支付；结果由 wxapi.WXPayEntryActivity 交回 onResp
 */
public class WXPay {

    public static final int NO_OR_LOW_WX = 1;       //未安装微信或微信版本过低
    public static final int ERROR_PAY_PARAM = 2;    //支付参数错误
    public static final int ERROR_PAY = 3;          //支付失败

    /**
     * Null until init runs, and replaced on every init.
     */
    private static WXPay mWXPay;
    private IWXAPI mWXApi;
    private WXPayResultCallBack mCallback;

    public interface WXPayResultCallBack {
        void onSuccess();                   //支付成功
        void onError(int error_code);       //支付失败
        void onCancel();                    //支付取消
    }

    public WXPay(Context context, String wx_appid) {
        mWXApi = WXAPIFactory.createWXAPI(context, null);
        mWXApi.registerApp(wx_appid);
    }

    public static void init(Context context, String wx_appid) {
        mWXPay = new WXPay(context, wx_appid);
    }

    public static WXPay getInstance() {
        return mWXPay;
    }

    public IWXAPI getWXApi() {
        return mWXApi;
    }

    /**
     * 发起微信支付
     * @param pay_param 支付参数 json：appid partnerid prepayid package noncestr timestamp sign
     * @param callback  支付结果回调
     */
    public void doPay(String pay_param, WXPayResultCallBack callback) {
        // Kept for onResp. The early-error paths below report through the argument directly.
        mCallback = callback;

        if (!check()) {
            callback.onError(NO_OR_LOW_WX);
            return;
        }

        PayReq req = new PayReq();
        try {
            // Missing keys come back as "" from optString and are left for checkArgs to reject.
            // Malformed JSON ends in ERROR_PAY_PARAM.
            JSONObject param = new JSONObject(pay_param);
            req.appId = param.optString("appid");
            req.partnerId = param.optString("partnerid");
            req.prepayId = param.optString("prepayid");
            req.packageValue = param.optString("package");
            req.nonceStr = param.optString("noncestr");
            req.timeStamp = param.optString("timestamp");
            req.sign = param.optString("sign");
        } catch (JSONException e) {
            callback.onError(ERROR_PAY_PARAM);
            return;
        }
        if (!req.checkArgs()) {
            callback.onError(ERROR_PAY_PARAM);
            return;
        }

        mWXApi.sendReq(req);
    }

    /**
     * 支付回调响应
     * @param error_code 0 成功，-2 取消，其他失败
     */
    public void onResp(int error_code) {
        // A response with no pending callback, such as a second delivery, is ignored.
        if (mCallback == null) {
            return;
        }

        if (error_code == 0) {                  //成功
            mCallback.onSuccess();
        } else if (error_code == -2) {          //取消
            mCallback.onCancel();
        } else {                                //错误
            mCallback.onError(ERROR_PAY);
        }
        // Cleared so that a repeated response cannot call the same callback twice.
        mCallback = null;
    }

    //检测是否支持微信支付
    private boolean check() {
        // Requires WeChat to be installed and its API level to be at least the SDK's payment
        // minimum.
        return mWXApi.isWXAppInstalled() && mWXApi.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
    }
}
