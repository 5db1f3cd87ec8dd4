// Stand-in for the bike-share API's data: the in-memory state, seeded from seed.json on the class path.
package apiserver;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * Everything the server knows. Fields are named like seed.json's keys; records dated by {@code daysAgo}
 * in the seed get their {@code time} (ms) from the moment of loading, so "today" holds on any date.
 */
public class State {

    static final long DAY = 24 * 60 * 60 * 1000L;

    /** Lowest softVersion served; older apps get retCode -2 with {@link #downloadUrl}. */
    public int minVersion;
    public String downloadUrl;
    /** Credit score of a newly made user. */
    public int newCredit;
    /** How long a reservation holds. */
    public int reserveMinutes;
    /** Ride fee: {@code fee} per started {@code minutes}. */
    public Fare fare;
    /** Merchant fields of the prepay orders answered to the app. */
    public WxPay wxpay;
    public List<User> users;
    public List<Bike> bikes;
    public List<Deposit> deposits;
    public List<Recharge> recharges;
    /** Bikes that can be claimed, with the deposit a claim costs. */
    public List<Claimable> claimable;
    /** The verification code last sent to each phone by SMS (tests and the runner read it here). */
    public final Map<String, String> codes = new HashMap<>();
    /** Where a server run alone shows each SMS it sends; null in tests. */
    public transient PrintStream sms;
    /** thirdid answered by thirdLogin for an openid not yet bound to a phone, to that openid. */
    public final Map<String, String> thirdids = new HashMap<>();
    /** Prepay orders answered to the app (deposit, recharge, claim), oldest first. */
    public final List<Order> orders = new ArrayList<>();

    public static class User {
        public int userid;
        public String phonenumber, token, openid, nickname, company, invitationCode, headportrait;
        /** Real name and ID number; set once the user is verified. */
        public String username, idNumber;
        public int credit;
        /** Deposit paid (0 = none) and wallet balance. */
        public int cash;
        public double balance;
        /** Balance of the earnings from claimed bikes, what withdrawals take from. */
        public double earningsBalance;
        /** 0 idle, 1 reserved, 2 riding, 3 parked; {@code bikenumber} and {@code starttime} (ms) of that bike. */
        public int usetype;
        public String bikenumber;
        public long starttime;
        /** The open ride's trajectory and distance so far (riding or parked), or null. */
        public Trip ride;
        public List<Trip> trips = new ArrayList<>();
        public List<Claim> claims = new ArrayList<>();
        public List<Earning> earnings = new ArrayList<>();
        public List<Withdrawal> withdrawals = new ArrayList<>();
        public List<Coupon> coupons = new ArrayList<>();
        public List<Address> addresses = new ArrayList<>();
    }

    /** A record dated {@code daysAgo} before loading; {@code time} in ms. */
    public static class Dated {
        public double daysAgo;
        public long time;
    }

    /** A finished ride ending at {@code time}; points are [lat, lon]. */
    public static class Trip extends Dated {
        public String id, bikenumber;
        public double fee;
        public int distance, minutes;
        public List<double[]> points = new ArrayList<>();
    }

    /** A claimed bike, claimed at {@code time}. */
    public static class Claim extends Dated {
        public String bikenumber;
        public double totalrevenue;
    }

    public static class Earning extends Dated {
        public String bikenumber;
        public double earning;
    }

    public static class Withdrawal extends Dated {
        public String bankname, bankcard, accountname;
        public double money;
    }

    /** A coupon received at {@code time}, valid {@code days}; not yet collected until {@code collected}. */
    public static class Coupon extends Dated {
        public String name;
        public double money;
        public int days;
        public boolean collected;
    }

    /** A saved address: type 1 company, 2 home. */
    public static class Address {
        public String addresstitle, address;
        public int addresstype;
        public double lat, lon;
    }

    /** Types 1 bicycle, 2 e-bike, 3 and 4 the same at a station. */
    public static class Bike {
        public String bikenumber, mac;
        public int type, istop;
        public double lat, lon;
    }

    public static class Deposit {
        public String type, money;
    }

    public static class Recharge {
        public int type, money, givemoney;
    }

    public static class Claimable {
        public String bikenumber;
        public double deposit;
    }

    /** A WeChat Pay order of {@code kind} deposit, recharge or claim ({@code bikenumber}); {@code time} in ms. */
    public static class Order {
        public String prepayid, kind, bikenumber;
        public int userid;
        public double money, givemoney;
        public long time;
        public boolean paid;
    }

    public static class Fare {
        public int minutes;
        public double fee;
    }

    public static class WxPay {
        public String appid, partnerid;
    }

    static State load() {
        try (Reader in = new InputStreamReader(State.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
            State state = new Gson().fromJson(in, State.class);
            long now = System.currentTimeMillis();
            for (User user : state.users) {
                for (List<? extends Dated> records : Arrays.asList(user.trips, user.claims, user.earnings, user.withdrawals, user.coupons)) {
                    for (Dated record : records) {
                        record.time = now - (long) (record.daysAgo * DAY);
                    }
                }
            }
            return state;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The first of the list that passes the test, or null. */
    public static <T> T find(List<T> list, Predicate<T> test) {
        for (T item : list) {
            if (test.test(item)) {
                return item;
            }
        }
        return null;
    }

    public User user(int userid) {
        return find(users, user -> user.userid == userid);
    }

    public User userByPhone(String phone) {
        return find(users, user -> user.phonenumber.equals(phone));
    }

    public User userByOpenid(String openid) {
        return find(users, user -> openid != null && openid.equals(user.openid));
    }

    /** A new user of that phone: no deposit, no real name. */
    public User newUser(String phone) {
        User user = new User();
        for (User other : users) {
            user.userid = Math.max(user.userid, other.userid + 1);
        }
        user.phonenumber = phone;
        user.nickname = "用户" + phone.substring(Math.max(0, phone.length() - 4));
        user.credit = newCredit;
        user.invitationCode = UUID.randomUUID().toString().substring(0, 6).toUpperCase();
        users.add(user);
        return user;
    }

    public Bike bike(String bikenumber) {
        return find(bikes, bike -> bike.bikenumber.equals(bikenumber));
    }

    /**
     * What WeChat Pay's server tells this one once the user has paid an order (the app itself never
     * reports it): the deposit is held, the recharge with its bonus is in the balance, the claimed bike is the user's.
     * Tests call it, e.g. for the last of {@link #orders}.
     */
    public void paid(Order order) {
        if (order.paid) {
            return;
        }
        order.paid = true;
        User user = user(order.userid);
        if ("deposit".equals(order.kind)) {
            user.cash = (int) order.money;
        } else if ("recharge".equals(order.kind)) {
            user.balance += order.money + order.givemoney;
        } else {
            Claim claim = new Claim();
            claim.bikenumber = order.bikenumber;
            claim.time = order.time;
            user.claims.add(claim);
            claimable.removeIf(bike -> bike.bikenumber.equals(order.bikenumber));
        }
    }
}
