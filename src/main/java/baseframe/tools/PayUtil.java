/*
 * Builds the payment JSON that WXPay.doPay parses, using the fields of a RechargeWXPrepayid.
 */
package baseframe.tools;

import ui.modes.RechargeWXPrepayid;

/**
 * 支付工具
 */
public class PayUtil {

    /**
     * 由预支付信息拼出 WXPay.doPay 所需的 json，package 固定为 Sign=WXPay
     */
    public static StringBuilder getPayJson(RechargeWXPrepayid prepayid) {
        StringBuilder json = new StringBuilder();
        // Each getter value is appended as it is and quoted as a string, so timestamp arrives as
        // text, which doPay reads back with optString. The package value is always the fixed
        // Sign=WXPay.
        json.append("{")
                .append("\"appid\":\"").append(prepayid.getAppid()).append("\",")
                .append("\"partnerid\":\"").append(prepayid.getPartnerid()).append("\",")
                .append("\"prepayid\":\"").append(prepayid.getPrepayid()).append("\",")
                .append("\"package\":\"Sign=WXPay\",")
                .append("\"noncestr\":\"").append(prepayid.getNoncestr()).append("\",")
                .append("\"timestamp\":\"").append(prepayid.getTimestamp()).append("\",")
                .append("\"sign\":\"").append(prepayid.getSign()).append("\"")
                .append("}");
        // Returned as a builder, so callers pass toString() to doPay.
        return json;
    }
}
