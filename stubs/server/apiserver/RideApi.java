// Stand-in for the bike-share API: the ride endpoints (nearby bikes, reservation, unlock, ride, parking, settlement) and coupon collection.
package apiserver;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Endpoints of the main screen. A user's open reservation or ride is {@code usetype} (1 reserved, 2 riding,
 * 3 parked) with {@code bikenumber} and {@code starttime}; the ride's trajectory and distance are {@code user.ride}.
 */
public class RideApi {

    /** How far from the asked point bikes are answered, in metres. */
    static final double NEAR = 2000;

    static void register(Api api) {
        State state = api.state;
        api.open("getVehicleLocation", (form, none) -> {
            double lat = num(form, "lat"), lon = num(form, "lon");
            List<Map<String, Object>> bikes = new ArrayList<>();
            for (State.Bike bike : state.bikes) {
                if ((bike.type == 1 || bike.type == 2) && holder(state, bike) == null
                        && metres(lat, lon, bike.lat, bike.lon) <= NEAR) {
                    // VehicleLocation carries every field as a string.
                    bikes.add(Api.obj("bikenumber", bike.bikenumber, "lon", String.valueOf(bike.lon),
                            "lat", String.valueOf(bike.lat), "type", String.valueOf(bike.type)));
                }
            }
            return Api.ok("获取成功").with("info", bikes);
        });
        api.signed("vehiclereservation", (form, user) -> {
            reserve(state, user, bike(state, form));
            return Api.ok("预约成功");
        });
        api.signed("unVehiclereservation", (form, user) -> {
            if (user.usetype != 1 || !user.bikenumber.equals(form.get("bikenumber"))) {
                throw new Api.No(-1, "没有该车辆的预约");
            }
            user.usetype = 0;
            return Api.ok("取消预约成功");
        });
        api.signed("getVehicleMAC", (form, user) -> {
            State.Bike bike = bike(state, form);
            notHeldByOther(state, user, bike);
            return Api.ok("获取成功").with("MAC", bike.mac).with("type", bike.type);
        });
        api.signed("unlockorLock", (form, user) -> {
            State.Bike bike = bike(state, form);
            notHeldByOther(state, user, bike);
            if (user.usetype != 2 || !bike.bikenumber.equals(user.bikenumber)) {
                // The ride starts where the user stands; a reservation of any bike ends with it.
                user.usetype = 2;
                user.bikenumber = bike.bikenumber;
                user.starttime = System.currentTimeMillis();
                user.ride = new State.Trip();
                user.ride.points.add(new double[] {num(form, "lat"), num(form, "lon")});
            }
            return Api.ok("开锁成功");
        });
        api.signed("unlockAfter", (form, user) -> {
            ride(user, form);
            return Api.ok("上传成功");
        });
        api.signed("locationUpload", (form, user) -> {
            ride(user, form).points.add(new double[] {num(form, "lat"), num(form, "lon")});
            user.ride.distance += Math.round(num(form, "distance"));
            return Api.ok("上传成功");
        });
        api.signed("temporaryLock", (form, user) -> {
            ride(user, form);
            State.Bike bike = state.bike(user.bikenumber);
            if (bike.istop == 1) {
                throw new Api.No(-1, "该车辆不支持临时停车");
            }
            user.usetype = 3;
            moveTo(user, bike, form);
            return Api.ok("临时停车成功");
        });
        api.signed("restoreVehicleStatu", (form, user) -> {
            ride(user, form);
            if (user.usetype != 3) {
                throw new Api.No(-1, "车辆未临时停车");
            }
            user.usetype = 2;
            return Api.ok("已恢复骑行");
        });
        api.signed("vehicleLock", (form, user) -> {
            ride(user, form);
            long minutes = Math.max(1, (System.currentTimeMillis() - user.starttime + 59999) / 60000);
            double fee = state.fare.fee * ((minutes + state.fare.minutes - 1) / state.fare.minutes);
            user.balance -= fee;
            endRide(state, user, form, fee, (int) minutes);
            return Api.ok("结算成功");
        });
        api.signed("GetUnCoupon", (form, user) -> State.find(user.coupons, coupon -> !coupon.collected) != null
                ? Api.ok("有可领取的优惠券") : Api.answer(0, "暂无可领取的优惠券"));
        api.signed("ReceiveCoupon", (form, user) -> {
            for (State.Coupon coupon : user.coupons) {
                coupon.collected = true;
            }
            return Api.ok("领取成功");
        });
    }

    private static double num(Map<String, String> form, String field) {
        return Double.parseDouble(form.get(field));
    }

    private static State.Bike bike(State state, Map<String, String> form) {
        State.Bike bike = state.bike(form.get("bikenumber"));
        if (bike == null) {
            throw new Api.No(-1, "车辆编号不存在");
        }
        return bike;
    }

    /** Whether the user's reservation or ride holds its bike (a reservation lapses after reserveMinutes). */
    static boolean holds(State state, State.User user) {
        return user.usetype == 2 || user.usetype == 3 || user.usetype == 1
                && System.currentTimeMillis() - user.starttime < state.reserveMinutes * 60000L;
    }

    /** The user whose reservation or ride holds the bike, or null. */
    private static State.User holder(State state, State.Bike bike) {
        return State.find(state.users, user -> holds(state, user) && bike.bikenumber.equals(user.bikenumber));
    }

    private static void notHeldByOther(State state, State.User user, State.Bike bike) {
        State.User holder = holder(state, bike);
        if (holder != null && holder != user) {
            throw new Api.No(-1, "该车辆已被预约或正在使用");
        }
    }

    private static void reserve(State state, State.User user, State.Bike bike) {
        if (holds(state, user)) {
            throw new Api.No(-1, "您已有预约或正在用车");
        }
        notHeldByOther(state, user, bike);
        user.usetype = 1;
        user.bikenumber = bike.bikenumber;
        user.starttime = System.currentTimeMillis();
    }

    /** The user's open ride (riding or parked) of the bike named in the form. */
    private static State.Trip ride(State.User user, Map<String, String> form) {
        if ((user.usetype != 2 && user.usetype != 3) || !user.bikenumber.equals(form.get("bikenumber"))) {
            throw new Api.No(-1, "您没有使用该车辆");
        }
        return user.ride;
    }

    /** The last point of the ride is where the user is; the bike stays there. */
    private static void moveTo(State.User user, State.Bike bike, Map<String, String> form) {
        double[] last = user.ride.points.get(user.ride.points.size() - 1);
        double lat = num(form, "lat"), lon = num(form, "lon");
        user.ride.distance += Math.round(metres(last[0], last[1], lat, lon));
        user.ride.points.add(new double[] {lat, lon});
        bike.lat = lat;
        bike.lon = lon;
    }

    /** The ride becomes the newest trip and the user is free again. */
    private static void endRide(State state, State.User user, Map<String, String> form, double fee, int minutes) {
        State.Trip trip = user.ride;
        moveTo(user, state.bike(user.bikenumber), form);
        int id = 0;
        for (State.User other : state.users) {
            for (State.Trip old : other.trips) {
                id = Math.max(id, Integer.parseInt(old.id));
            }
        }
        trip.id = String.valueOf(id + 1);
        trip.bikenumber = user.bikenumber;
        trip.fee = fee;
        trip.minutes = minutes;
        trip.time = System.currentTimeMillis();
        user.trips.add(0, trip);
        user.usetype = 0;
        user.ride = null;
    }

    /** Distance in metres on the earth's ellipsoid. */
    static double metres(double lat1, double lon1, double lat2, double lon2) {
        float[] metres = new float[1];
        Location.distanceBetween(lat1, lon1, lat2, lon2, metres);
        return metres[0];
    }
}
