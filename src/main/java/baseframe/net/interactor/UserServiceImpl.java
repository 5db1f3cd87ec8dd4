/*
 * Wraps each remote user and bike endpoint in one method that packs the caller's arguments into a
 * string-keyed map, passes that map to the matching IUserService call and subscribes the caller's
 * Observer to the result. Each method builds its own service from ServiceFactory with the same
 * fixed base URL, so no connection object or other state is kept between calls. Every chain runs
 * its subscription on the RxJava IO scheduler and delivers results on the Android main thread, so
 * observers may update views directly and callers get no synchronous return value. Arguments are
 * placed in the map as given, with no null, range or empty-string checks here.
 */
package baseframe.net.interactor;

import android.content.Context;

import baseframe.tools.Util;

import com.liuhc.network.retrofit.ServiceFactory;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ui.modes.BaseData;
import ui.modes.BaseDataObject;
import ui.modes.Couponinfo;
import ui.modes.CreditRecordService;
import ui.modes.DepositBalance;
import ui.modes.FundDetails;
import ui.modes.GetReturnsDetailed;
import ui.modes.GetUserBenefits;
import ui.modes.GetWithdrawalRecord;
import ui.modes.HeadPortrait;
import ui.modes.Invitationcode;
import ui.modes.MyClaim;
import ui.modes.MyCouPon;
import ui.modes.Mytrip;
import ui.modes.PersonalInfo;
import ui.modes.RealName;
import ui.modes.RechargeAmountWX;
import ui.modes.RechargeWXPrepayid;
import ui.modes.SelectCommonAddress;
import ui.modes.SiteBikeReservation;
import ui.modes.SiteLocation;
import ui.modes.StateOfTheVehicle;
import ui.modes.Trajectory;
import ui.modes.UserLoginInfo;
import ui.modes.UserWallet;
import ui.modes.VehicleLocation;
import ui.modes.VehicleMAC;
import ui.modes.Vehiclereservation;
import ui.modes.VerificationCode;

/**
 * Declares no fields, so its instances are interchangeable and its methods carry nothing from one
 * request to the next.
 */
public class UserServiceImpl {

    /**
     * Returns a fresh instance on each call rather than a shared one; since the class has no
     * fields, two instances behave the same and the extra allocation is the only cost.
     */
    public static UserServiceImpl getInstance() {
        return new UserServiceImpl();
    }

    /**
     * 获取验证码
     *
     * @param context 需要包
     */
    public void getVerificationCode(String phone, Context context, Observer<VerificationCode> obver) {
        // The app's version code is the only value that needs the Context; the phone model and OS
        // version are read through Util without it.
        String softversion = Util.getVersionCode(context);
        String Phonemodel = Util.getSystemModel();
        String Phoneversion = Util.getSystemVersion();
        // A service proxy is requested anew on every call with the same base URL; whether
        // ServiceFactory reuses one is decided there, not here.
        IUserService service = ServiceFactory.createServiceFrom(IUserService.class, "https://api.bikeshare.example");
        // HashMap keeps no insertion order, so the order of the puts below has no effect; the key
        // strings, not their order, are what IUserService receives.
        Map<String, Object> maps = new HashMap<>();
        // The phone string is stored without trimming or format checks, so an empty string goes
        // into the map as an empty value.
        maps.put("phone", phone);
        // The platform is fixed to "android" for every verification request, whatever the caller
        // passes.
        maps.put("platform", "android");
        maps.put("softVersion", softversion);
        maps.put("phoneModel", Phonemodel);
        maps.put("phoneVersion", Phoneversion);
        // subscribeOn moves the network work onto the IO scheduler and observeOn routes onNext,
        // onError and onComplete back to the main thread, so the Observer may touch views; the
        // Disposable given to its onSubscribe is the only handle for cancelling the request.
        service.getVerification(maps).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(obver);

    }

    /**
     * 登录
     */
    public void login(String phone, String code, Observer<BaseDataObject<UserLoginInfo>> obver) {
        // Sends only phone and code; unlike getVerificationCode no device details are added, and
        // the reply comes wrapped in BaseDataObject while the verification reply does not.
        IUserService service = ServiceFactory.createServiceFrom(IUserService.class, "https://api.bikeshare.example");
        Map<String, Object> maps = new HashMap<>();
        maps.put("phone", phone);
        maps.put("code", code);
        service.getUserLoginInfo(maps).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(obver);

    }

    /**
     * openid, type and style go in as three separate keys, and the reply has the same
     * BaseDataObject of UserLoginInfo type as login, so one observer type can serve both sign-in
     * routes.
     */
    public void thirdLogin(String openid, String type, String style, Observer<BaseDataObject<UserLoginInfo>> obver) {
        IUserService service = ServiceFactory.createServiceFrom(IUserService.class, "https://api.bikeshare.example");
        Map<String, Object> maps = new HashMap<>();
        maps.put("openid", openid);
        maps.put("type", type);
        maps.put("style", style);
        service.thirdLogin(maps).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(obver);
    }

    /**
     * Combines a phone number and code with thirdid and type in one map; the reply type matches
     * login, so the same observer that handles an ordinary sign-in can handle this one.
     */
    public void thirdBindPhone(String phone, String code, String thirdid, String type, Observer<BaseDataObject<UserLoginInfo>> obver) {
        IUserService service = ServiceFactory.createServiceFrom(IUserService.class, "https://api.bikeshare.example");
        Map<String, Object> maps = new HashMap<>();
        maps.put("phone", phone);
        maps.put("code", code);
        maps.put("thirdid", thirdid);
        maps.put("type", type);
        service.thirdBindPhone(maps).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(obver);
    }


    /**
     * 获取个人信息
     */
    public void getPersonalInfo(int userid, String token, Observer<BaseDataObject<PersonalInfo>> obver) {
        // userid is boxed to Integer when put into the map, so an id of 0 stays in the map as a
        // real value rather than being left out; the token sits alongside it.
        IUserService service = ServiceFactory.createServiceFrom(IUserService.class, "https://api.bikeshare.example");
        Map<String, Object> maps = new HashMap<>();
        maps.put("userid", userid);
        maps.put("token", token);
        service.getPersonalInfo(maps).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(obver);
    }

    /**
     * Latitude and longitude are boxed as Double and bikestyle as Integer; getSiteLocation uses
     * the same three keys, so one coordinate pair, for example 30.5 and 114.3 with bikestyle 1,
     * can drive both queries.
     */
    public void getVehicleLocation(double lat, double lon, int bikestyle, Observer<BaseDataObject<ArrayList<VehicleLocation>>> obver) {
        IUserService service = ServiceFactory.createServiceFrom(IUserService.class, "https://api.bikeshare.example");
        Map<String, Object> maps = new HashMap<>();
        maps.put("lat", lat);
        maps.put("lon", lon);
        maps.put("bikestyle", bikestyle);
        service.getVehicleLocation(maps).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(obver);

    }

    /**
     * Same keys and threading as getVehicleLocation; only the service call and the element type of
     * the returned list differ.
     */
    public void getSiteLocation(double lat, double lon, int bikestyle, Observer<BaseDataObject<ArrayList<SiteLocation>>> obver) {
        IUserService service = ServiceFactory.createServiceFrom(IUserService.class, "https://api.bikeshare.example");
        Map<String, Object> maps = new HashMap<>();
        maps.put("lat", lat);
        maps.put("lon", lon);
        maps.put("bikestyle", bikestyle);
        service.getSiteLocation(maps).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(obver);
    }

    /**
     * Needs no Context or device details; only the user id and token are put in the map.
     */
    public void getUserWallet(int userid, String token, Observer<BaseDataObject<UserWallet>> obver) {
        IUserService service = ServiceFactory.createServiceFrom(IUserService.class, "https://api.bikeshare.example");
        Map<String, Object> maps = new HashMap<>();
        maps.put("userid", userid);
        maps.put("token", token);
        service.getUserWallet(maps).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(obver);
    }

    /**
     * Unlike most methods here, the observer receives RealName directly rather than inside a
     * BaseDataObject wrapper, so its handler reads the reply from that type.
     */
    public void getRealName(int userid, String username, String id_number, String token, Observer<RealName> obver) {
        IUserService service = ServiceFactory.createServiceFrom(IUserService.class, "https://api.bikeshare.example");
        Map<String, Object> maps = new HashMap<>();
        maps.put("userid", userid);
        maps.put("username", username);
        maps.put("id_number", id_number);
        maps.put("token", token);
        service.getRealName(maps).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(obver);
    }

    /**
     * rows and page are stored unchanged and no token is added; for example rows 10 and page 2
     * become Integer values 10 and 2, and this method does not decide whether pages count from 0
     * or 1.
     */
    public void getFundDetails(int userid, int rows, int page, Observer<BaseDataObject<ArrayList<FundDetails>>> obver) {
        IUserService service = ServiceFactory.createServiceFrom(IUserService.class, "https://api.bikeshare.example");
        Map<String, Object> maps = new HashMap<>();
        maps.put("userid", userid);
        maps.put("rows", rows);
        maps.put("page", page);
        service.getFundDetails(maps).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(obver);
    }

    /**
     * The reply is a list of DepositBalance entries rather than one balance object, so the
     * observer must cope with a list of zero entries.
     */
    public void getDeposit(int userid, String token, Observer<BaseDataObject<ArrayList<DepositBalance>>> obver) {
        IUserService service = ServiceFactory.createServiceFrom(IUserService.class, "https://api.bikeshare.example");
        Map<String, Object> maps = new HashMap<>();
        maps.put("userid", userid);
        maps.put("token", token);
        service.getDeposit(maps).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(obver);
    }

    /**
     * type and style are passed through as integers with no meaning attached here; the reply has
     * the same RechargeWXPrepayid shape as getBalanceRecharge and PayCost.
     */
    public void getPrepayid(int userid, String token, int type, int style, Observer<BaseDataObject<RechargeWXPrepayid>> obver) {
        IUserService service = ServiceFactory.createServiceFrom(IUserService.class, "https://api.bikeshare.example");
        Map<String, Object> maps = new HashMap<>();
        maps.put("userid", userid);
        maps.put("token", token);
        maps.put("type", type);
        maps.put("style", style);
        service.getPrepayid(maps).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(obver);
    }

    /**
     * Sends only userid, with no token, unlike most account calls in this class.
     */
    public void getCouponinfo(int userid, Observer<BaseDataObject<ArrayList<Couponinfo>>> obver) {
        IUserService service = ServiceFactory.createServiceFrom(IUserService.class, "https://api.bikeshare.example");
        Map<String, Object> maps = new HashMap<>();
        maps.put("userid", userid);
        service.getCouponinfo(maps).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(obver);
    }

    /**
     * Also sends userid alone; the reply is a single CreditRecordService object inside
     * BaseDataObject rather than a list.
     */
    public void getCreditRecordService(int userid, Observer<BaseDataObject<CreditRecordService>> obver) {
        IUserService service = ServiceFactory.createServiceFrom(IUserService.class, "https://api.bikeshare.example");
        Map<String, Object> maps = new HashMap<>();
        maps.put("userid", userid);
        service.getCreditRecordService(maps).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(obver);
    }

    /**
     * The bike number is a String key, and the reply reaches the observer as VehicleMAC with no
     * wrapper; userid and token accompany it.
     */
    public void getVehicleMAC(String bikenumber, int userid, String token, Observer<VehicleMAC> obver) {
        IUserService service = ServiceFactory.createServiceFrom(IUserService.class, "https://api.bikeshare.example");
        Map<String, Object> maps = new HashMap<>();
        maps.put("bikenumber", bikenumber);
        maps.put("userid", userid);
        maps.put("token", token);
        service.getVehicleMAC(maps).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(obver);
    }

    /**
     * Combines token authentication with paging: four keys, for example userid 7, the token, rows
     * 20 and page 1, go into one map, and which slice of trips comes back is controlled entirely
     * by rows and page.
     */
    public void getmytrip(int userid, String token, int rows, int page, Observer<BaseDataObject<ArrayList<Mytrip>>> obver) {
        IUserService service = ServiceFactory.createServiceFrom(IUserService.class, "https://api.bikeshare.example");
        Map<String, Object> maps = new HashMap<>();
        maps.put("userid", userid);
        maps.put("token", token);
        maps.put("rows", rows);
        maps.put("page", page);
        service.getmytrip(maps).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(obver);
    }

    /**
     * Sends the bike number with userid, bikestyle and token; the unwrapped Vehiclereservation
     * reply reaches the observer on the main thread.
     */
    public void vehiclereservation(String bikenumber, int userid, int bikestyle, String token, Observer<Vehiclereservation> obver) {
        IUserService service = ServiceFactory.createServiceFrom(IUserService.class, "https://api.bikeshare.example");
        Map<String, Object> maps = new HashMap<>();
        maps.put("bikenumber", bikenumber);
        maps.put("userid", userid);
        maps.put("bikestyle", bikestyle);
        maps.put("token", token);
        service.vehiclereservation(maps).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(obver);
    }

    /**
     * Mirrors vehiclereservation but keys the request on sitenumber instead of bikenumber; the two
     * maps differ only in that first key.
     */
    public void requestSiteBikeReservation(String sitenumber, int userid, int bikestyle, String token, Observer<SiteBikeReservation> obver) {
        IUserService service = ServiceFactory.createServiceFrom(IUserService.class, "https://api.bikeshare.example");
        Map<String, Object> maps = new HashMap<>();
        maps.put("sitenumber", sitenumber);
        maps.put("userid", userid);
        maps.put("bikestyle", bikestyle);
        maps.put("token", token);
        service.requestSiteBikeReservation(maps).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(obver);
    }

    /**
     * distance is a float boxed to Float, while lon and lat are boxed to Double, so the three
     * numeric values keep their own types in the map.
     */
    public void locationUpload(String bikenumber, int userid, double lon, double lat, float distance, String token, Observer<BaseData> obver) {
        IUserService service = ServiceFactory.createServiceFrom(IUserService.class, "https://api.bikeshare.example");
        Map<String, Object> maps = new HashMap<>();
        maps.put("bikenumber", bikenumber);
        maps.put("userid", userid);
        maps.put("lon", lon);
        maps.put("lat", lat);
        maps.put("distance", distance);
        maps.put("token", token);
        service.locationUpload(maps).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(obver);
    }

    /**
     * Thirteen caller values plus a fixed lockstatus make fourteen keys; state, status and
     * errorcode come from the caller, while lockstatus never does.
     */
    public void unlockorLock(String bikenumber, int addtime, String lastphone, int usetype, int state, int bikeelectricity,
                             int lockelectricity, int userid, double lon, double lat, String token, int errorcode, int status, Observer<BaseData> obver) {
        IUserService service = ServiceFactory.createServiceFrom(IUserService.class, "https://api.bikeshare.example");
        Map<String, Object> maps = new HashMap<>();
        maps.put("bikenumber", bikenumber);
        maps.put("addtime", addtime);
        maps.put("lastphone", lastphone);
        maps.put("usetype", usetype);
        maps.put("state", state);
        maps.put("bikeelectricity", bikeelectricity);
        maps.put("lockelectricity", lockelectricity);
        maps.put("userid", userid);
        maps.put("lon", lon);
        maps.put("lat", lat);
        maps.put("token", token);
        maps.put("errorcode", errorcode);
        maps.put("status", status);
        // The value is fixed to 1 here and in unlockAfter and to 0 in vehicleLock; no caller
        // argument can change it.
        maps.put("lockstatus", 1);
        // The request is issued on the IO scheduler once this subscribe runs, and the BaseData
        // result or error comes back on the main thread.
        service.unlockorLock(maps).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(obver);
    }

    //临时锁车
    public void temporaryLock(String bikenumber, int bikeelectricity, int lockelectricity, int userid, double lon, double lat, String token, Observer<BaseData> obver) {
        // Sends battery readings, position and token but no addtime, status or lockstatus, so its
        // map carries seven keys against eleven in vehicleLock.
        IUserService service = ServiceFactory.createServiceFrom(IUserService.class, "https://api.bikeshare.example");
        Map<String, Object> maps = new HashMap<>();
        maps.put("bikenumber", bikenumber);
        maps.put("bikeelectricity", bikeelectricity);
        maps.put("lockelectricity", lockelectricity);
        maps.put("userid", userid);
        maps.put("lon", lon);
        maps.put("lat", lat);
        maps.put("token", token);
        service.temporaryLock(maps).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(obver);
    }

    /**
     * Three keys only, userid, bikenumber and token; the put order differs from the lock methods,
     * but HashMap ordering makes that irrelevant.
     */
    public void restoreVehicleStatu(int userid, String bikenumber, String token, Observer<BaseData> observer) {
        IUserService service = ServiceFactory.createServiceFrom(IUserService.class, "https://api.bikeshare.example");
        Map<String, Object> maps = new HashMap<>();
        maps.put("userid", userid);
        maps.put("bikenumber", bikenumber);
        maps.put("token", token);
        service.restoreVehicleStatu(maps).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Takes the same values as unlockorLock minus lastphone, usetype and state, so ten caller
     * values plus the lockstatus constant give eleven keys.
     */
    public void vehicleLock(String bikenumber, int addtime, int bikeelectricity, int lockelectricity, int userid, double lon, double lat, String token, int errorcode, int status, Observer<BaseData> obver) {
        IUserService service = ServiceFactory.createServiceFrom(IUserService.class, "https://api.bikeshare.example");
        Map<String, Object> maps = new HashMap<>();
        maps.put("bikenumber", bikenumber);
        maps.put("addtime", addtime);
        maps.put("bikeelectricity", bikeelectricity);
        maps.put("lockelectricity", lockelectricity);
        maps.put("userid", userid);
        maps.put("lon", lon);
        maps.put("lat", lat);
        maps.put("token", token);
        maps.put("errorcode", errorcode);
        maps.put("status", status);
        // Fixed to 0 in this method, in contrast to 1 in unlockorLock and unlockAfter.
        maps.put("lockstatus", 0);
        service.vehicleLock(maps).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(obver);
    }

    /**
     * Takes the same three arguments as restoreVehicleStatu and builds a map with the same keys;
     * only the service method called differs.
     */
    public void unVehiclereservation(int userid, String bikenumber, String token, Observer<BaseData> observer) {
        IUserService service = ServiceFactory.createServiceFrom(IUserService.class, "https://api.bikeshare.example");
        Map<String, Object> maps = new HashMap<>();
        maps.put("userid", userid);
        maps.put("bikenumber", bikenumber);
        maps.put("token", token);
        service.unVehiclereservation(maps).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Differs from unVehiclereservation only in the service method it calls; the observer again
     * receives a plain BaseData.
     */
    public void unSiteBikeReservation(int userid, String bikenumber, String token, Observer<BaseData> observer) {
        IUserService service = ServiceFactory.createServiceFrom(IUserService.class, "https://api.bikeshare.example");
        Map<String, Object> maps = new HashMap<>();
        maps.put("userid", userid);
        maps.put("bikenumber", bikenumber);
        maps.put("token", token);
        service.unSiteBikeReservation(maps).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * All seven arguments go into the map as given, including a verification code; a null string
     * becomes a null value, since HashMap accepts null values.
     */
    public void updatePersonInfo(int userid, String company, String phoneNumber, String code, String trade, String nickname, String token, Observer<BaseData> obver) {
        IUserService service = ServiceFactory.createServiceFrom(IUserService.class, "https://api.bikeshare.example");
        Map<String, Object> maps = new HashMap<>();
        maps.put("userid", userid);
        maps.put("company", company);
        maps.put("phoneNumber", phoneNumber);
        maps.put("code", code);
        maps.put("trade", trade);
        maps.put("nickname", nickname);
        maps.put("token", token);
        service.updatePersonInfo(maps).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(obver);
    }

    /**
     * userid and useid are two separate keys, the first boxed from an int and the second a String
     * stored unchanged.
     */
    public void getTrajectory(int userid, String useid, String token, Observer<BaseDataObject<ArrayList<Trajectory>>> obver) {
        IUserService service = ServiceFactory.createServiceFrom(IUserService.class, "https://api.bikeshare.example");
        Map<String, Object> maps = new HashMap<>();
        maps.put("userid", userid);
        maps.put("useid", useid);
        maps.put("token", token);
        service.getTrajectory(maps).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(obver);
    }

    /**
     * Takes a userid and token instead of a phone and code, and answers with the same
     * UserLoginInfo wrapper as login and thirdLogin.
     */
    public void fastLogin(int userid, String token, Observer<BaseDataObject<UserLoginInfo>> obver) {
        IUserService service = ServiceFactory.createServiceFrom(IUserService.class, "https://api.bikeshare.example");
        Map<String, Object> maps = new HashMap<>();
        maps.put("userid", userid);
        maps.put("token", token);
        service.fastLogin(maps).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(obver);
    }

    /**
     * Although the request is keyed only by userid and token, the reply is a list of
     * RechargeAmountWX entries, so the observer receives a collection rather than a single
     * balance.
     */
    public void getRealBalance(int userid, String token, Observer<BaseDataObject<ArrayList<RechargeAmountWX>>> obver) {
        IUserService service = ServiceFactory.createServiceFrom(IUserService.class, "https://api.bikeshare.example");
        Map<String, Object> maps = new HashMap<>();
        maps.put("userid", userid);
        maps.put("token", token);
        service.getRealBalance(maps).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(obver);
    }

    /**
     * Same four inputs as getPrepayid in a different argument order: type and style come before
     * the token here, so call sites must follow this signature and not getPrepayid's.
     */
    public void getBalanceRecharge(int userid, int type, int style, String token, Observer<BaseDataObject<RechargeWXPrepayid>> observer) {
        IUserService service = ServiceFactory.createServiceFrom(IUserService.class, "https://api.bikeshare.example");
        Map<String, Object> maps = new HashMap<>();
        maps.put("userid", userid);
        maps.put("type", type);
        maps.put("style", style);
        maps.put("token", token);
        service.getBalanceRecharge(maps).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * lon and lat are boxed Double parameters here, so a caller may pass null and it is stored as
     * a null map value; in updataCommonAdd they are primitive double and cannot be null.
     */
    public void addCommonAddress(int userid, String token, String address, Double lon, Double lat, int addresstype, String addresstitle, Observer<BaseData> observer) {
        IUserService service = ServiceFactory.createServiceFrom(IUserService.class, "https://api.bikeshare.example");
        Map<String, Object> maps = new HashMap<>();
        maps.put("userid", userid);
        maps.put("addresstitle", addresstitle);
        maps.put("token", token);
        maps.put("addresstype", addresstype);
        maps.put("address", address);
        maps.put("lon", lon);
        maps.put("lat", lat);

        // The map carries seven keys, including addresstype, which updataCommonAdd does not send;
        // that method sends addressid instead.
        service.addCommonAddress(maps).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * The reply is a BaseDataObject wrapping a list of SelectCommonAddress entries, which may hold
     * zero entries.
     */
    public void selectCommonAddress(int userid, String token, Observer<BaseDataObject<ArrayList<SelectCommonAddress>>> observer) {
        IUserService service = ServiceFactory.createServiceFrom(IUserService.class, "https://api.bikeshare.example");
        Map<String, Object> maps = new HashMap<>();
        maps.put("userid", userid);
        maps.put("token", token);
        service.selectCommonAddress(maps).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * headimg is a String put into the map unchanged; this method does no encoding or size check
     * on it.
     */
    public void uploadHeader(int userid, String headimg, String token, Observer<BaseDataObject<HeadPortrait>> observer) {
        IUserService service = ServiceFactory.createServiceFrom(IUserService.class, "https://api.bikeshare.example");
        Map<String, Object> maps = new HashMap<>();
        maps.put("userid", userid);
        maps.put("headimg", headimg);
        maps.put("token", token);
        service.uploadHeader(maps).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * style is the only argument besides userid and token, and its value is not interpreted here.
     */
    public void depositRefund(int userid, int style, String token, Observer<BaseData> observer) {
        IUserService service = ServiceFactory.createServiceFrom(IUserService.class, "https://api.bikeshare.example");
        Map<String, Object> maps = new HashMap<>();
        maps.put("userid", userid);
        maps.put("style", style);
        maps.put("token", token);
        service.depositRefund(maps).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * The observer receives Invitationcode directly, without a BaseDataObject wrapper.
     */
    public void getInvitationcode(int userid, String token, Observer<Invitationcode> observer) {
        IUserService service = ServiceFactory.createServiceFrom(IUserService.class, "https://api.bikeshare.example");
        Map<String, Object> maps = new HashMap<>();
        maps.put("userid", userid);
        maps.put("token", token);
        service.getInvitationcode(maps).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * This wrapper is spelled updataCommonAdd while the service method it calls is
     * updateCommonAdd, so callers use this spelling; lon and lat are primitive doubles here.
     */
    public void updataCommonAdd(int userid, String token, String addressid, String address, double lon, double lat, String addresstitle, Observer<BaseData> observer) {
        IUserService service = ServiceFactory.createServiceFrom(IUserService.class, "https://api.bikeshare.example");
        Map<String, Object> maps = new HashMap<>();
        maps.put("userid", userid);
        maps.put("addresstitle", addresstitle);
        maps.put("token", token);
        maps.put("addressid", addressid);
        maps.put("address", address);
        maps.put("lon", lon);
        maps.put("lat", lat);
        service.updateCommonAdd(maps).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Paging is driven by starttime and pagesize instead of rows and page; starttime is an int
     * here, while getReturnsDetailed and getCouponList take it as a String.
     */
    public void getClaimAllBicyce(int userid, String token, int starttime, int pagesize, Observer<BaseDataObject<ArrayList<MyClaim>>> observer) {
        IUserService service = ServiceFactory.createServiceFrom(IUserService.class, "https://api.bikeshare.example");
        Map<String, Object> maps = new HashMap<>();
        maps.put("userid", userid);
        maps.put("token", token);
        maps.put("starttime", starttime);
        maps.put("pagesize", pagesize);
        service.getClaimAllBicycle(maps).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Three keys, userid, token and bikenumber, with the result delivered as plain BaseData.
     */
    public void CancelTheAdoptions(int userid, String token, String bikenumber, Observer<BaseData> observer) {
        IUserService service = ServiceFactory.createServiceFrom(IUserService.class, "https://api.bikeshare.example");
        Map<String, Object> maps = new HashMap<>();
        maps.put("userid", userid);
        maps.put("token", token);
        maps.put("bikenumber", bikenumber);
        service.CancelTheAdoptions(maps).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Sends the same three keys as CancelTheAdoptions but expects a StateOfTheVehicle reply
     * without a wrapper.
     */
    public void GetBankList(int userid, String token, String bikenumber, Observer<StateOfTheVehicle> observer) {
        IUserService service = ServiceFactory.createServiceFrom(IUserService.class, "https://api.bikeshare.example");
        Map<String, Object> maps = new HashMap<>();
        maps.put("userid", userid);
        maps.put("token", token);
        maps.put("bikenumber", bikenumber);
        service.GetBankList(maps).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * paytype is an int stored unchanged; the reply shares the RechargeWXPrepayid wrapper with
     * getPrepayid and getBalanceRecharge.
     */
    public void PayCost(int userid, String token, String bikenumber, int paytype, Observer<BaseDataObject<RechargeWXPrepayid>> observer) {
        IUserService service = ServiceFactory.createServiceFrom(IUserService.class, "https://api.bikeshare.example");
        Map<String, Object> maps = new HashMap<>();
        maps.put("userid", userid);
        maps.put("token", token);
        maps.put("bikenumber", bikenumber);
        maps.put("paytype", paytype);
        service.PayCost(maps).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * A two-key request returning one GetUserBenefits object inside BaseDataObject.
     */
    public void getUserBenefits(int userid, String token, Observer<BaseDataObject<GetUserBenefits>> observer) {
        IUserService service = ServiceFactory.createServiceFrom(IUserService.class, "https://api.bikeshare.example");
        Map<String, Object> maps = new HashMap<>();
        maps.put("userid", userid);
        maps.put("token", token);
        service.getUserBenefits(maps).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * starttime is a String here, so whatever text the caller supplies, including an empty string,
     * goes into the map unchanged.
     */
    public void getReturnsDetailed(int userid, String token, String starttime, int pagesize, Observer<BaseDataObject<ArrayList<GetReturnsDetailed>>> observer) {
        IUserService service = ServiceFactory.createServiceFrom(IUserService.class, "https://api.bikeshare.example");
        Map<String, Object> maps = new HashMap<>();
        maps.put("userid", userid);
        maps.put("token", token);
        maps.put("starttime", starttime);
        maps.put("pagesize", pagesize);
        service.getReturnsDetailed(maps).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * money is a primitive double boxed to Double; for example 12.5 is stored as 12.5, and this
     * method does no rounding to cents.
     */
    public void withdrawal(int userid, String token, String bankcard, String bankname, String accountname, double money, Observer<BaseData> observer) {
        IUserService service = ServiceFactory.createServiceFrom(IUserService.class, "https://api.bikeshare.example");
        Map<String, Object> maps = new HashMap<>();
        maps.put("userid", userid);
        maps.put("token", token);
        maps.put("bankcard", bankcard);
        maps.put("bankname", bankname);
        maps.put("accountname", accountname);
        maps.put("money", money);
        service.withdrawal(maps).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Uses the same paging keys as getClaimAllBicyce, with starttime as an int, and returns a list
     * of GetWithdrawalRecord entries.
     */
    public void getWithdrawalRecord(int userid, String token, int starttime, int pagesize, Observer<BaseDataObject<ArrayList<GetWithdrawalRecord>>> observer) {
        IUserService service = ServiceFactory.createServiceFrom(IUserService.class, "https://api.bikeshare.example");
        Map<String, Object> maps = new HashMap<>();
        maps.put("userid", userid);
        maps.put("token", token);
        maps.put("starttime", starttime);
        maps.put("pagesize", pagesize);
        service.getWithdrawalRecord(maps).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Takes a String starttime like getReturnsDetailed; the list elements are MyCouPon.
     */
    public void getCouponList(int userid, String token, String starttime, int pagesize, Observer<BaseDataObject<ArrayList<MyCouPon>>> observer) {
        IUserService service = ServiceFactory.createServiceFrom(IUserService.class, "https://api.bikeshare.example");
        Map<String, Object> maps = new HashMap<>();
        maps.put("userid", userid);
        maps.put("token", token);
        maps.put("starttime", starttime);
        maps.put("pagesize", pagesize);
        service.getCouponList(maps).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * The parameter is named userId but is stored under the key "userid", the same key every other
     * method uses.
     */
    public void exceptionLock(int userId, String token, String bikenumber, Observer<BaseData> observer) {
        IUserService service = ServiceFactory.createServiceFrom(IUserService.class, "https://api.bikeshare.example");
        Map<String, Object> maps = new HashMap<>();
        maps.put("userid", userId);
        maps.put("token", token);
        maps.put("bikenumber", bikenumber);
        service.exceptionLock(maps).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Takes the list-style starttime and pagesize arguments, yet the observer is typed for plain
     * BaseData rather than a BaseDataObject list.
     */
    public void GetUnCoupon(int userid, String token, String starttime, int pagesize, Observer<BaseData> observer) {
        IUserService service = ServiceFactory.createServiceFrom(IUserService.class, "https://api.bikeshare.example");
        Map<String, Object> maps = new HashMap<>();
        maps.put("userid", userid);
        maps.put("token", token);
        maps.put("starttime", starttime);
        maps.put("pagesize", pagesize);
        service.GetUnCoupon(maps).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Only two keys, userid and token; no coupon identifier is put in the map.
     */
    public void ReceiveCoupon(int userid, String token, Observer<BaseData> observer) {
        IUserService service = ServiceFactory.createServiceFrom(IUserService.class, "https://api.bikeshare.example");
        Map<String, Object> maps = new HashMap<>();
        maps.put("userid", userid);
        maps.put("token", token);
        service.ReceiveCoupon(maps).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * lon and lat arrive as Strings here, unlike the double coordinates in unlockorLock and
     * vehicleLock, so they are stored as text; lockstatus is again fixed to 1.
     */
    public void unlockAfter(int userid, String token, String bikenumber, int lockelectricity, String lon, String lat, int status, Observer<BaseData> observer) {
        IUserService service = ServiceFactory.createServiceFrom(IUserService.class, "https://api.bikeshare.example");
        Map<String, Object> maps = new HashMap<>();
        maps.put("bikenumber", bikenumber);
        maps.put("lockelectricity", lockelectricity);
        maps.put("userid", userid);
        maps.put("lon", lon);
        maps.put("lat", lat);
        maps.put("token", token);
        maps.put("status", status);
        maps.put("lockstatus", 1);
        service.unlockAfter(maps).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);

    }

}
