// Stand-in for the bike-share API: trips and their trajectories, saved addresses, the invitation code.
package apiserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Endpoints of the user's finished rides, company/home addresses and invitation code. */
public class TripApi {

    static void register(Api api) {
        api.signed("getmytrip", (form, user) -> {
            // Newest first, page (from 1) of rows.
            List<State.Trip> trips = new ArrayList<>(user.trips);
            trips.sort(Comparator.comparingLong((State.Trip trip) -> trip.time).reversed());
            int rows = Integer.parseInt(form.get("rows"));
            int from = Math.min(trips.size(), (Integer.parseInt(form.get("page")) - 1) * rows);
            List<Object> page = new ArrayList<>();
            for (State.Trip trip : trips.subList(from, Math.min(trips.size(), from + rows))) {
                page.add(Api.obj("id", trip.id, "bikenumber", trip.bikenumber, "fee", String.valueOf(trip.fee),
                        "distance", String.valueOf(trip.distance),
                        "starttime", String.valueOf(trip.time - trip.minutes * 60000L), "endtime", String.valueOf(trip.time)));
            }
            return Api.ok("获取成功").with("info", page);
        });
        api.signed("getTrajectory", (form, user) -> {
            State.Trip trip = State.find(user.trips, t -> t.id.equals(form.get("useid")));
            if (trip == null) {
                throw new Api.No(-1, "没有这条行程");
            }
            List<Object> points = new ArrayList<>();
            for (double[] point : trip.points) {
                points.add(Api.obj("latitude", String.valueOf(point[0]), "longitude", String.valueOf(point[1])));
            }
            return Api.ok("获取成功").with("info", points);
        });
        api.signed("selectCommonAddress", (form, user) -> {
            List<Object> addresses = new ArrayList<>();
            for (State.Address a : user.addresses) {
                addresses.add(Api.obj("addresstype", a.addresstype, "addresstitle", a.addresstitle,
                        "address", a.address, "lon", a.lon, "lat", a.lat));
            }
            return Api.ok("获取成功").with("info", addresses);
        });
        api.signed("addCommonAddress", (form, user) -> {
            int type = Integer.parseInt(form.get("addresstype"));
            if (type != 1 && type != 2) {
                throw new Api.No(-1, "地址类型有误");
            }
            // One address per type: a new one replaces the old.
            user.addresses.removeIf(a -> a.addresstype == type);
            State.Address address = new State.Address();
            address.addresstype = type;
            address.addresstitle = form.get("addresstitle");
            address.address = form.get("address");
            address.lon = Double.parseDouble(form.get("lon"));
            address.lat = Double.parseDouble(form.get("lat"));
            user.addresses.add(address);
            return Api.ok("添加成功");
        });
        api.signed("getInvitationcode", (form, user) -> Api.ok("获取成功").with("invitationCode", user.invitationCode));
    }
}
