// Stand-in for the bike-share API: the account endpoints (codes, login, personal info, real name, head portrait).
package apiserver;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;

/** Endpoints of sign-up, login and the user's own data. */
public class AccountApi {

    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(Api api) {
        State state = api.state;
        api.open("getVerification", (form, none) -> {
            if (Integer.parseInt(form.get("softVersion")) < state.minVersion) {
                return Api.answer(-2, "当前版本过低，请下载新版本").with("info", state.downloadUrl);
            }
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            // The code goes to the phone by SMS, not in the answer; login, binding and phone change check it.
            state.codes.put(form.get("phone"), code);
            if (state.sms != null) {
                state.sms.println("SMS to " + form.get("phone") + ": " + code);
            }
            return Api.ok("验证码已发送");
        });
        api.open("getUserLoginInfo", (form, none) -> {
            String phone = form.get("phone");
            checkCode(state, phone, form.get("code"));
            State.User user = state.userByPhone(phone);
            return login(state, user != null ? user : state.newUser(phone), true);
        });
        api.signed("fastLogin", (form, user) -> login(state, user, false));
        api.open("thirdLogin", (form, none) -> {
            State.User user = state.userByOpenid(form.get("openid"));
            if (user != null) {
                return login(state, user, true);
            }
            String thirdid = UUID.randomUUID().toString();
            state.thirdids.put(thirdid, form.get("openid"));
            return Api.answer(0, "请绑定手机号").with("thirdid", thirdid);
        });
        api.open("thirdBindPhone", (form, none) -> {
            String openid = state.thirdids.get(form.get("thirdid"));
            if (openid == null) {
                throw new Api.No(-1, "第三方账号无效，请重新登录");
            }
            String phone = form.get("phone");
            checkCode(state, phone, form.get("code"));
            State.User user = state.userByPhone(phone);
            user = user != null ? user : state.newUser(phone);
            user.openid = openid;
            state.thirdids.remove(form.get("thirdid"));
            return login(state, user, true);
        });
        api.signed("getPersonalInfo", (form, user) -> Api.ok("获取成功").with("info", Api.obj(
                "userid", user.userid, "token", user.token, "nickname", user.nickname,
                "phonenumber", user.phonenumber, "company", user.company, "username", user.username,
                "headportrait", user.headportrait, "credit", user.credit, "cash", user.cash,
                "balance", user.balance, "authentication", user.username != null ? 1 : 0, "usetype", user.usetype)));
        api.signed("updatePersonInfo", (form, user) -> {
            // The screens send "" for the fields they leave as they are.
            String phone = form.get("phoneNumber");
            if (given(phone)) {
                if (state.userByPhone(phone) != null) {
                    throw new Api.No(-1, "该手机号已被使用");
                }
                checkCode(state, phone, form.get("code"));
                user.phonenumber = phone;
            }
            user.company = given(form.get("company")) ? form.get("company") : user.company;
            user.nickname = given(form.get("nickname")) ? form.get("nickname") : user.nickname;
            return Api.ok("修改成功");
        });
        api.signed("getRealName", (form, user) -> {
            user.username = form.get("username");
            user.idNumber = form.get("id_number");
            return Api.ok("实名认证成功");
        });
        api.byId("getCreditRecordService", (form, user) -> Api.ok("获取成功").with("info", Api.obj("credit", user.credit)));
        api.signed("uploadHeader", (form, user) -> {
            // headimg is the picture's bytes in Base64; it is served at the address answered.
            String path = "head/" + user.userid + "-" + UUID.randomUUID() + ".jpg";
            api.files.put(path, Base64.getMimeDecoder().decode(form.get("headimg")));
            user.headportrait = api.url + path;
            return Api.ok("上传成功").with("info", Api.obj("headportrait", user.headportrait));
        });
    }

    private static boolean given(String field) {
        return field != null && !field.isEmpty();
    }

    /** Accepts the code last sent to the phone, once. */
    private static void checkCode(State state, String phone, String code) {
        if (code == null || !code.equals(state.codes.get(phone))) {
            throw new Api.No(-1, "验证码错误");
        }
        state.codes.remove(phone);
    }

    /** UserLoginInfo in info, and bikeInfo while a reservation or ride is open; a new token unless kept. */
    private static Api.Answer login(State state, State.User user, boolean newToken) {
        if (newToken) {
            user.token = UUID.randomUUID().toString().replace("-", "");
        }
        return Api.ok("登录成功").with("info", Api.obj("userid", user.userid, "token", user.token,
                "usetype", user.usetype, "cash", user.cash, "phonenumber", user.phonenumber))
                .with("bikeInfo", bikeInfo(state, user));
    }

    /** The user's reserved, ridden or parked bike (set by the ride endpoints), or null. */
    static Map<String, Object> bikeInfo(State state, State.User user) {
        State.Bike bike = user.usetype == 0 ? null : state.bike(user.bikenumber);
        return bike == null ? null : Api.obj("type", bike.type, "mac", bike.mac, "bikenumber", bike.bikenumber,
                "starttime", user.starttime, "lon", bike.lon, "lat", bike.lat, "istop", bike.istop);
    }
}
