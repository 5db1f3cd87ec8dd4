/*
 * Declares every server call as a Retrofit method that returns an RxJava Observable, so nothing is
 * sent until something subscribes. Each path is fixed by its @POST string and resolves against the
 * Retrofit base URL, so renaming a method does not change the request. Answers come in three
 * shapes: BaseData when only a status comes back, BaseDataObject<T> wrapping one object or an
 * ArrayList, and a few bare model types.
 */
package baseframe.net.interactor;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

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
 * The server's API as Retrofit sees it. Every call is a form POST whose path is the method name
 * and whose fields are the map UserServiceImpl builds; the answer is parsed into the type the
 * wrapper's observer takes.
 */
public interface IUserService {

    @FormUrlEncoded
    @POST("getVerification")
    Observable<VerificationCode> getVerification(@FieldMap Map<String, Object> maps);

    /**
     * This call, the two third-party login calls below and fastLogin all answer with
     * BaseDataObject<UserLoginInfo>, so one observer type can handle every login path.
     */
    @FormUrlEncoded
    @POST("getUserLoginInfo")
    Observable<BaseDataObject<UserLoginInfo>> getUserLoginInfo(@FieldMap Map<String, Object> maps);

    @FormUrlEncoded
    @POST("thirdLogin")
    Observable<BaseDataObject<UserLoginInfo>> thirdLogin(@FieldMap Map<String, Object> maps);

    @FormUrlEncoded
    @POST("thirdBindPhone")
    Observable<BaseDataObject<UserLoginInfo>> thirdBindPhone(@FieldMap Map<String, Object> maps);

    @FormUrlEncoded
    @POST("getPersonalInfo")
    Observable<BaseDataObject<PersonalInfo>> getPersonalInfo(@FieldMap Map<String, Object> maps);

    /**
     * Vehicles come back as an ArrayList inside BaseDataObject, and site locations below use the
     * same shape.
     */
    @FormUrlEncoded
    @POST("getVehicleLocation")
    Observable<BaseDataObject<ArrayList<VehicleLocation>>> getVehicleLocation(@FieldMap Map<String, Object> maps);

    @FormUrlEncoded
    @POST("getSiteLocation")
    Observable<BaseDataObject<ArrayList<SiteLocation>>> getSiteLocation(@FieldMap Map<String, Object> maps);

    @FormUrlEncoded
    @POST("getUserWallet")
    Observable<BaseDataObject<UserWallet>> getUserWallet(@FieldMap Map<String, Object> maps);

    /**
     * The answer is parsed as a bare RealName, without the wrapper.
     */
    @FormUrlEncoded
    @POST("getRealName")
    Observable<RealName> getRealName(@FieldMap Map<String, Object> maps);

    @FormUrlEncoded
    @POST("getFundDetails")
    Observable<BaseDataObject<ArrayList<FundDetails>>> getFundDetails(@FieldMap Map<String, Object> maps);

    @FormUrlEncoded
    @POST("getDeposit")
    Observable<BaseDataObject<ArrayList<DepositBalance>>> getDeposit(@FieldMap Map<String, Object> maps);

    /**
     * getPrepayid, getBalanceRecharge and PayCost all answer with RechargeWXPrepayid inside
     * BaseDataObject.
     */
    @FormUrlEncoded
    @POST("getPrepayid")
    Observable<BaseDataObject<RechargeWXPrepayid>> getPrepayid(@FieldMap Map<String, Object> maps);

    @FormUrlEncoded
    @POST("getCouponinfo")
    Observable<BaseDataObject<ArrayList<Couponinfo>>> getCouponinfo(@FieldMap Map<String, Object> maps);

    @FormUrlEncoded
    @POST("getCreditRecordService")
    Observable<BaseDataObject<CreditRecordService>> getCreditRecordService(@FieldMap Map<String, Object> maps);

    /**
     * The answer is parsed as a bare VehicleMAC, without the wrapper.
     */
    @FormUrlEncoded
    @POST("getVehicleMAC")
    Observable<VehicleMAC> getVehicleMAC(@FieldMap Map<String, Object> maps);

    @FormUrlEncoded
    @POST("getmytrip")
    Observable<BaseDataObject<ArrayList<Mytrip>>> getmytrip(@FieldMap Map<String, Object> maps);

    /**
     * Both reservation calls answer with bare types, while their cancel calls,
     * unVehiclereservation and unSiteBikeReservation, return only BaseData.
     */
    @FormUrlEncoded
    @POST("vehiclereservation")
    Observable<Vehiclereservation> vehiclereservation(@FieldMap Map<String, Object> maps);

    @FormUrlEncoded
    @POST("requestSiteBikeReservation")
    Observable<SiteBikeReservation> requestSiteBikeReservation(@FieldMap Map<String, Object> maps);

    /**
     * locationUpload and every call down to updatePersonInfo answer with BaseData only, so an
     * observer gets a status and no payload.
     */
    @FormUrlEncoded
    @POST("locationUpload")
    Observable<BaseData> locationUpload(@FieldMap Map<String, Object> maps);

    /**
     * The path is sent exactly as spelled, so its spelling and case must not change.
     */
    @FormUrlEncoded
    @POST("unlockorLock")
    Observable<BaseData> unlockorLock(@FieldMap Map<String, Object> maps);

    @FormUrlEncoded
    @POST("temporaryLock")
    Observable<BaseData> temporaryLock(@FieldMap Map<String, Object> maps);

    @FormUrlEncoded
    @POST("restoreVehicleStatu")
    Observable<BaseData> restoreVehicleStatu(@FieldMap Map<String, Object> maps);

    @FormUrlEncoded
    @POST("vehicleLock")
    Observable<BaseData> vehicleLock(@FieldMap Map<String, Object> maps);

    @FormUrlEncoded
    @POST("unVehiclereservation")
    Observable<BaseData> unVehiclereservation(@FieldMap Map<String, Object> maps);

    @FormUrlEncoded
    @POST("unSiteBikeReservation")
    Observable<BaseData> unSiteBikeReservation(@FieldMap Map<String, Object> maps);

    @FormUrlEncoded
    @POST("updatePersonInfo")
    Observable<BaseData> updatePersonInfo(@FieldMap Map<String, Object> maps);

    @FormUrlEncoded
    @POST("getTrajectory")
    Observable<BaseDataObject<ArrayList<Trajectory>>> getTrajectory(@FieldMap Map<String, Object> maps);

    /**
     * fastLogin gets the same BaseDataObject<UserLoginInfo> as the other login calls.
     */
    @FormUrlEncoded
    @POST("fastLogin")
    Observable<BaseDataObject<UserLoginInfo>> fastLogin(@FieldMap Map<String, Object> maps);

    @FormUrlEncoded
    @POST("getRealBalance")
    Observable<BaseDataObject<ArrayList<RechargeAmountWX>>> getRealBalance(@FieldMap Map<String, Object> maps);

    @FormUrlEncoded
    @POST("getBalanceRecharge")
    Observable<BaseDataObject<RechargeWXPrepayid>> getBalanceRecharge(@FieldMap Map<String, Object> maps);

    @FormUrlEncoded
    @POST("addCommonAddress")
    Observable<BaseData> addCommonAddress(@FieldMap Map<String, Object> maps);

    @FormUrlEncoded
    @POST("selectCommonAddress")
    Observable<BaseDataObject<ArrayList<SelectCommonAddress>>> selectCommonAddress(@FieldMap Map<String, Object> maps);

    /**
     * The header image goes through the same form field map, not a multipart body, and the answer
     * is a HeadPortrait inside BaseDataObject.
     */
    @FormUrlEncoded
    @POST("uploadHeader")
    Observable<BaseDataObject<HeadPortrait>> uploadHeader(@FieldMap Map<String, Object> maps);

    @FormUrlEncoded
    @POST("depositRefund")
    Observable<BaseData> depositRefund(@FieldMap Map<String, Object> maps);

    @FormUrlEncoded
    @POST("getInvitationcode")
    Observable<Invitationcode> getInvitationcode(@FieldMap Map<String, Object> maps);

    @FormUrlEncoded
    @POST("updateCommonAdd")
    Observable<BaseData> updateCommonAdd(@FieldMap Map<String, Object> maps);

    @FormUrlEncoded
    @POST("getClaimAllBicycle")
    Observable<BaseDataObject<ArrayList<MyClaim>>> getClaimAllBicycle(@FieldMap Map<String, Object> maps);

    /**
     * This path starts with a capital letter, as do GetBankList, PayCost, GetUnCoupon and
     * ReceiveCoupon, and Retrofit sends each one exactly as written.
     */
    @FormUrlEncoded
    @POST("CancelTheAdoptions")
    Observable<BaseData> CancelTheAdoptions(@FieldMap Map<String, Object> maps);

    /**
     * The answer of GetBankList is parsed as a bare StateOfTheVehicle.
     */
    @FormUrlEncoded
    @POST("GetBankList")
    Observable<StateOfTheVehicle> GetBankList(@FieldMap Map<String, Object> maps);

    @FormUrlEncoded
    @POST("PayCost")
    Observable<BaseDataObject<RechargeWXPrepayid>> PayCost(@FieldMap Map<String, Object> maps);

    @FormUrlEncoded
    @POST("getUserBenefits")
    Observable<BaseDataObject<GetUserBenefits>> getUserBenefits(@FieldMap Map<String, Object> maps);

    @FormUrlEncoded
    @POST("getReturnsDetailed")
    Observable<BaseDataObject<ArrayList<GetReturnsDetailed>>> getReturnsDetailed(@FieldMap Map<String, Object> maps);

    /**
     * The withdrawal request answers with BaseData, and its history comes from getWithdrawalRecord
     * as a list.
     */
    @FormUrlEncoded
    @POST("withdrawal")
    Observable<BaseData> withdrawal(@FieldMap Map<String, Object> maps);

    @FormUrlEncoded
    @POST("getWithdrawalRecord")
    Observable<BaseDataObject<ArrayList<GetWithdrawalRecord>>> getWithdrawalRecord(@FieldMap Map<String, Object> maps);

    @FormUrlEncoded
    @POST("getCouponList")
    Observable<BaseDataObject<ArrayList<MyCouPon>>> getCouponList(@FieldMap Map<String, Object> maps);

    /**
     * exceptionLock, GetUnCoupon, ReceiveCoupon and unlockAfter all answer with BaseData only.
     */
    @FormUrlEncoded
    @POST("exceptionLock")
    Observable<BaseData> exceptionLock(@FieldMap Map<String, Object> maps);

    @FormUrlEncoded
    @POST("GetUnCoupon")
    Observable<BaseData> GetUnCoupon(@FieldMap Map<String, Object> maps);

    @FormUrlEncoded
    @POST("ReceiveCoupon")
    Observable<BaseData> ReceiveCoupon(@FieldMap Map<String, Object> maps);

    @FormUrlEncoded
    @POST("unlockAfter")
    Observable<BaseData> unlockAfter(@FieldMap Map<String, Object> maps);
}
