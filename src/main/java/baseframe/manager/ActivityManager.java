/*
 * Keeps one process-wide list of activities in the order they were registered, so other code can
 * find the newest one or finish them all at once. Activities are added with open() and dropped
 * with close(). removeAll() finishes from the oldest entry and finishAllActivity() from the
 * newest, while AppExit() wraps the latter and swallows its errors. The class also holds the
 * action strings for key screens.
 */
package baseframe.manager;

import android.app.Activity;

import baseframe.base.Singleton;

import java.util.ArrayList;

/**
 * 管理app所有窗口
 */
public class ActivityManager extends Singleton {
    private static ActivityManager instance;

    /**
     * Lazily creates the single instance with a double-checked null test, so the list and the
     * constants are shared by every caller.
     */
    public static ActivityManager get_instance() {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new ActivityManager();
                }
            }
        }
        return instance;
    }

    /**
     * Kept in registration order: index 0 is the oldest open activity and the last index is the
     * newest, which getTop() relies on.
     */
    private ArrayList<Activity> activities = new ArrayList<Activity>();

    //重要界面指定字符
    public static String SWEEP_LOCK = "com.kaopu.customAction.SweepLockActivity";                                     //扫码解锁
    public static String RECHARGE_ACTIVITY = "com.kaopu.customAction.RechargeActivity";                               //充值
    public static String CHANGE_PHONE_NUMBER_ACTIVITY = "com.kaopu.customAction.ChangePhoneNumberActivity";           //修改手机号码
    public static String COMPANY_OR_SCHOOL_ACTIVITY = "com.kaopu.customAction.CompanyOrSchoolActivity";               //学校单位
    public static String SUBORDINATE_INDUSTRY_ACTIVITY = "com.kaopu.customAction.SubordinateIndustryActivity";       //从属行业
    public static String ABOUT_US_ACTIVITY = "com.kaopu.customAction.AboutUsActivity";                                 //关于我们
    public static String ITINERARY_DETAILS_ACTIVITY = "com.kaopu.customAction.ItineraryDetailsActivity";             //行程详情
    public static String CHANGE_NUMBER_ACTIVITY = "com.kaopu.customAction.ChangeNumberActivity";                     //更换手机号码
    public static String REPORT_ILLEGAL_STOP_ACTIVITY = "com.kaopu.customAction.ReportIllegalStopActivity";         //举报乱停
    public static String HISTORICAL_CREDIT_RECORD_ACTIVITY = "com.kaopu.customAction.HistoricalCreditRecordActivity"; //历史信用记录
    public static String MY_TRIP_ACTIVITY = "com.kaopu.customAction.MyTripActivity";                                //我的行程
    public static String MY_WALLET_ACTIVITY = "com.kaopu.customAction.MyWalletActivity";                                //我的钱包
    public static String MY_CLAIM_ACTIVITY = "com.kaopu.customAction.MyClaimActivity";                                //我的索赔
    public static String INVITE_FRIENDS_ACTIVITY = "com.kaopu.customAction.InviteFriendsActivity";                                //邀请朋友
    public static String PERSONAL_INFORMATION_ACTIVITY = "com.kaopu.customAction.PersonalInformationActivity";      //个人信息
    public static String CREDIT_SCORE_ACTIVITY = "com.kaopu.customAction.CreditScoreActivity";                      //信用积分
    public static String SETTINGS_ACTIVITY = "com.kaopu.customAction.SettingsActivity";                              //系统设置
    public static String MYMESSAGE_ACTIVITY = "com.kaopu.customAction.MyMessageActivity";                            //我的消息
    public static String USEGUIDE_ACTIVITY = "com.kaopu.customAction.UseGuideActivity";                              //使用向导
    public static String USEEND_ACTIVITY = "com.kaopu.customAction.EndUseActivity";                                  //使用结束
    public static String BASE_WEBVIEW_ACTIVITY = "com.kaopu.customAction.BaseWebViewActivity";                        //webView
    public static String EARNINGS_MANAGEMENT_ACTIVITY = "com.kaopu.customAction.EarningsManagementActivity";                        //收益管理
    public static String RETURNS_DETAILED_ACTIVITY = "com.kaopu.customAction.ReturnsDetailedActivity";                        //返利详情
    public static String WITHDRAW_DEPOSIT_ACTIVITY = "com.kaopu.customAction.WithdrawDepositActivity";                        //提现
    public static String WITHDRAW_DEPOSIT_RECORD_ACTIVITY = "com.kaopu.customAction.WithdrawDepositRecordActivity";                        //提现记录
    public static String MY_COUPON_ACTIVITY = "com.kaopu.customAction.MyCouponActivity";                        //我的优惠券
    public void open(Activity a) {
        // indexOf compares with equals, so registering the same activity twice still leaves only
        // one entry.
        if (activities.indexOf(a) == -1)
            activities.add(a);
    }

    public void close(Activity a) {
        // Activities that were never registered are ignored, so a second close() for the same
        // activity does nothing.
        if (activities.indexOf(a) != -1)
            activities.remove(a);
    }

    public Activity getTop() {
        // Returns the most recently registered activity still in the list, or null when the list
        // is empty.
        return activities.size() > 0 ? activities.get(activities.size() - 1) : null;
    }

    //移除全部
    public void removeAll() {
        while (activities.size() > 0) {
            // Each entry leaves the list before finish() is called, so the loop still ends if
            // finishing leads to close() for that activity; that close() then finds nothing to
            // remove.
            Activity a = activities.get(0);
            activities.remove(0);
            a.finish();

        }
    }

    public void finishAllActivity() {
        while (activities.size() > 0) {
            // Works from the newest entry back to the oldest, the reverse of removeAll(): for the
            // list [A, B, C] it finishes C, then B, then A.
            Activity activity = activities.get(activities.size() - 1);
            activities.remove(activities.size() - 1);
            activity.finish();
        }
    }


    /**
     * 退出应用程序
     */
    public void AppExit() {
        try {
            // Any exception from finishing is swallowed, so AppExit() never throws. The activity
            // that failed has already been removed, and those older than it stay in the list.
            finishAllActivity();
        } catch (Exception e) {

        }
    }
}
