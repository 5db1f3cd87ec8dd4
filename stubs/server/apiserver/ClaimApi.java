// Stand-in for the bike-share API: the claim endpoints (claimed bikes, claiming, earnings, withdrawals, coupons).
package apiserver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

/** Endpoints of the user's claimed bikes and what they earn, and of the user's coupons. */
public class ClaimApi {

    static void register(Api api) {
        State state = api.state;
        api.signed("getClaimAllBicycle", (form, user) -> Api.ok("获取成功").with("info", page(user.claims, form,
                claim -> Api.obj("bikenumber", claim.bikenumber, "adoptdate", String.valueOf(claim.time),
                        "totalrevenue", money(claim.totalrevenue)))));
        api.signed("CancelTheAdoptions", (form, user) -> {
            if (!user.claims.removeIf(claim -> claim.bikenumber.equals(form.get("bikenumber")))) {
                throw new Api.No(-1, "您没有认领这辆车");
            }
            return Api.ok("已取消认领");
        });
        api.signed("GetBankList", (form, user) -> {
            // The state of a bike to claim: its deposit while it is claimable.
            String bikenumber = form.get("bikenumber");
            State.Claimable bike = State.find(state.claimable, b -> b.bikenumber.equals(bikenumber));
            if (bike != null) {
                return Api.ok("可以认领").with("deposit", bike.deposit);
            }
            for (State.User other : state.users) {
                if (State.find(other.claims, claim -> claim.bikenumber.equals(bikenumber)) != null) {
                    throw new Api.No(-1, "该车辆已被认领");
                }
            }
            throw new Api.No(-1, "该车辆不可认领");
        });
        api.signed("getUserBenefits", (form, user) -> {
            // Everything earned is either still in the earnings balance or withdrawn.
            double today = 0, withdrawn = 0;
            for (State.Earning earning : user.earnings) {
                today += earning.time >= startOfToday() ? earning.earning : 0;
            }
            for (State.Withdrawal withdrawal : user.withdrawals) {
                withdrawn += withdrawal.money;
            }
            return Api.ok("获取成功").with("info", Api.obj("todayearnings", round(today),
                    "sumrevenue", round(user.earningsBalance + withdrawn), "balance", round(user.earningsBalance)));
        });
        api.signed("getReturnsDetailed", (form, user) -> Api.ok("获取成功").with("info", page(user.earnings, form,
                earning -> Api.obj("bikenumber", earning.bikenumber, "earningsdate", String.valueOf(earning.time),
                        "earning", earning.earning))));
        api.signed("withdrawal", (form, user) -> {
            double money = Double.parseDouble(form.get("money"));
            if (money <= 0 || money > user.earningsBalance) {
                throw new Api.No(-1, "可提现余额不足");
            }
            user.earningsBalance = round(user.earningsBalance - money);
            State.Withdrawal withdrawal = new State.Withdrawal();
            withdrawal.bankname = form.get("bankname");
            withdrawal.bankcard = form.get("bankcard");
            withdrawal.accountname = form.get("accountname");
            withdrawal.money = money;
            withdrawal.time = System.currentTimeMillis();
            user.withdrawals.add(withdrawal);
            return Api.ok("提现申请已提交");
        });
        api.signed("getWithdrawalRecord", (form, user) -> Api.ok("获取成功").with("info", page(user.withdrawals, form,
                withdrawal -> Api.obj("bankname", withdrawal.bankname, "withdrawaldate", String.valueOf(withdrawal.time),
                        "money", money(withdrawal.money)))));
        api.signed("getCouponList", (form, user) -> Api.ok("获取成功").with("info", page(collected(user), form, ClaimApi::coupon)));
    }

    private static List<State.Coupon> collected(State.User user) {
        List<State.Coupon> coupons = new ArrayList<>(user.coupons);
        coupons.removeIf(coupon -> !coupon.collected);
        return coupons;
    }

    private static Map<String, Object> coupon(State.Coupon coupon) {
        return Api.obj("couponname", coupon.name, "money", coupon.money, "enddate", String.valueOf(coupon.time + coupon.days * State.DAY));
    }

    /** Newest first, {@code pagesize} records from the offset {@code starttime}; no pagesize (or 0) takes the rest. */
    private static <T extends State.Dated> List<Map<String, Object>> page(List<T> records, Map<String, String> form, Function<T, Map<String, Object>> json) {
        List<T> sorted = new ArrayList<>(records);
        sorted.sort(Comparator.comparingLong((T record) -> record.time).reversed());
        int start = form.get("starttime") == null ? 0 : Integer.parseInt(form.get("starttime"));
        int size = form.get("pagesize") == null ? 0 : Integer.parseInt(form.get("pagesize"));
        List<Map<String, Object>> page = new ArrayList<>();
        for (int i = start; i < sorted.size() && (size <= 0 || i < start + size); i++) {
            page.add(json.apply(sorted.get(i)));
        }
        return page;
    }

    private static long startOfToday() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private static double round(double money) {
        return Math.round(money * 100) / 100.0;
    }

    private static String money(double money) {
        return String.format(Locale.ROOT, "%.2f", money);
    }
}
