// Stand-in for the bike-share API: the wallet endpoints (deposit, recharge, claim payment orders, wallet, refund).
package apiserver;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Endpoints of money. A payment endpoint only records a prepay order and answers its fields; the order takes
 * effect when WeChat Pay's server reports it paid ({@link State#paid}).
 */
public class WalletApi {

    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(Api api) {
        State state = api.state;
        api.signed("getDeposit", (form, user) -> {
            List<Object> deposits = new ArrayList<>();
            for (State.Deposit deposit : state.deposits) {
                deposits.add(Api.obj("money", deposit.money, "type", deposit.type));
            }
            return Api.ok("获取成功").with("info", deposits);
        });
        api.signed("getPrepayid", (form, user) -> {
            for (State.Deposit deposit : state.deposits) {
                if (deposit.type.equals(form.get("type"))) {
                    return prepay(state, user, "deposit", Double.parseDouble(deposit.money), 0, null);
                }
            }
            throw new Api.No(-1, "押金类型有误");
        });
        api.signed("getRealBalance", (form, user) -> {
            List<Object> recharges = new ArrayList<>();
            for (State.Recharge recharge : state.recharges) {
                recharges.add(Api.obj("type", recharge.type, "money", recharge.money, "givemoney", recharge.givemoney));
            }
            return Api.ok("获取成功").with("info", recharges);
        });
        api.signed("getBalanceRecharge", (form, user) -> {
            for (State.Recharge recharge : state.recharges) {
                if (recharge.type == Integer.parseInt(form.get("type"))) {
                    return prepay(state, user, "recharge", recharge.money, recharge.givemoney, null);
                }
            }
            throw new Api.No(-1, "充值金额有误");
        });
        api.signed("PayCost", (form, user) -> {
            State.Claimable bike = State.find(state.claimable, b -> b.bikenumber.equals(form.get("bikenumber")));
            if (bike == null) {
                throw new Api.No(-1, "该车辆不可认领");
            }
            return prepay(state, user, "claim", bike.deposit, 0, bike.bikenumber);
        });
        api.signed("getUserWallet", (form, user) -> Api.ok("获取成功").with("info",
                Api.obj("balance", user.balance, "cash", user.cash)));
        api.signed("depositRefund", (form, user) -> {
            if (user.cash == 0) {
                throw new Api.No(-1, "您还没有缴纳押金");
            }
            user.cash = 0;
            return Api.ok("押金已退还，将原路退回");
        });
    }

    /** Records an unpaid order and answers the fields the app hands to WeChat Pay. */
    private static Api.Answer prepay(State state, State.User user, String kind, double money, double givemoney, String bikenumber) {
        State.Order order = new State.Order();
        // The prepay id is generated locally from random bits rather than issued by WeChat Pay's
        // unified order endpoint, which is where a real prepay id comes from.
        order.prepayid = "wx" + new BigInteger(96, RANDOM).toString(16);
        order.userid = user.userid;
        order.kind = kind;
        order.money = money;
        order.givemoney = givemoney;
        order.bikenumber = bikenumber;
        order.time = System.currentTimeMillis();
        state.orders.add(order);
        String noncestr = new BigInteger(64, RANDOM).toString(16);
        String timestamp = String.valueOf(order.time / 1000);
        // Signed as WeChat Pay's fields are: MD5 of the sorted fields, upper case (no merchant key; nothing here checks it).
        String sign = md5("appid=" + state.wxpay.appid + "&noncestr=" + noncestr + "&package=Sign=WXPay&partnerid="
                + state.wxpay.partnerid + "&prepayid=" + order.prepayid + "&timestamp=" + timestamp).toUpperCase();
        Map<String, Object> info = Api.obj("appid", state.wxpay.appid, "partnerid", state.wxpay.partnerid,
                "prepayid", order.prepayid, "noncestr", noncestr, "timestamp", timestamp, "sign", sign);
        return Api.ok("下单成功").with("info", info);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
