/*
 * Keeps the signed-in user's data for the app. The login, profile and wallet objects live in
 * memory, while the user id, token, last unlock record, search history and a device address live
 * in the app's default SharedPreferences. Objects are stored as Gson JSON strings and read back
 * into their types. isAlreadyLogin() decides login state from the stored id and token, h5Url()
 * builds web page addresses that carry them, and loginOut() clears the id, token and in-memory
 * login and profile.
 */
package baseframe.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import ui.modes.LocationInfo;
import ui.modes.PersonalInfo;
import ui.modes.UnlockSave2;
import ui.modes.UserLoginInfo;
import ui.modes.UserWallet;

/**
 * 管理用户信息
 */
public class UserManager {
    private static UserManager mInstance;
    private SharedPreferences preferences;
    private SharedPreferences macPreferences;
    private SharedPreferences locationPreferences;
    private int userid;
    private String token;

    //储存用户个人信息
    private PersonalInfo personalInfo;
    //储存用户的钱包bean
    private UserWallet UserWalletBaseDataObjectInfo;
    //存储用户的登录信息的bean
    private UserLoginInfo userLoginInfo;

    /**
     * Lazily creates the shared instance with a double-checked null test, so every caller sees the
     * same in-memory objects.
     */
    public static UserManager getInstance() {
        if (mInstance == null) {
            synchronized (UserManager.class) {
                if (mInstance == null)
                    mInstance = new UserManager();
            }
        }
        return mInstance;
    }

    public UserWallet getUserWalletBaseDataObjectInfo() {
        return UserWalletBaseDataObjectInfo;
    }

    public void setUserWalletBaseDataObjectInfo(UserWallet userWalletBaseDataObjectInfo) {
        UserWalletBaseDataObjectInfo = userWalletBaseDataObjectInfo;
    }

    public PersonalInfo getPersonalInfo() {
        return personalInfo;
    }

    public void setPersonalInfo(PersonalInfo personalInfo) {
        this.personalInfo = personalInfo;
    }

    /**
     * Null until setUserLoginInfo() is called, and null again after loginOut(). Both h5Url() and
     * the socket login read it.
     */
    public UserLoginInfo getUserLoginInfo() {
        return userLoginInfo;
    }

    public void setUserLoginInfo(UserLoginInfo userLoginInfo) {
        this.userLoginInfo = userLoginInfo;
    }

    private static final String USER_ID = "userid";
    private static final String USER_TOKEN = "token";

    //储存用户的id和token
    public void saveLocationUserIdOrToken(Activity context,int userid,String token) {
        // commit() writes synchronously, so the stored id and token can be read as soon as this
        // returns.
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = preference.edit();
        //存入用户id
        editor.putInt(USER_ID, userid);
        //储存用户token
        editor.putString(USER_TOKEN, token);
        //提交
        editor.commit();
    }


    //判断用户是否已经登录,如果已经登录返回 true,否则返回 false
    public boolean isAlreadyLogin(Activity context) {
        //获取程序的默认储存路径
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        //取出用户的id,如果查询不到 值为 0
        userid = preferences.getInt(USER_ID, 0);
        //取出用户token
        token = preferences.getString(USER_TOKEN, "");
        // Also refreshes the userid, token and preferences fields. Returns true only for an id
        // above 0 together with a non-empty token; a stored id of 0 or a missing token counts as
        // logged out.
        return (userid>0)&&(!"".equals(token));
    }



    public String h5Url(String pagerName){
        String url;
        // Without login info, the user and token parameters are left empty rather than omitted.
        // The page name is appended unencoded right after the host, so it must supply its own
        // leading path.
        if(userLoginInfo ==null){
            url = "http://h5.example" + pagerName + "?user=&token=&type=android&lang=zh-Hans";
        }else{
            url = "http://h5.example" + pagerName + "?user=" + userLoginInfo.getUserid()+ "&token="+ userLoginInfo.getToken()+ "&type=android&lang=zh-Hans";
        }
        return url;
    }

    public String h5Url2(String pagerName){
        // Builds the same address as h5Url() but without the user or token parameters.
        return "http://h5.example" + pagerName + "?type=android&lang=zh-Hans";
    }

    //获取存储的 userId,如果不存在,返回 0
    public int getLocationUserId(Context context) {
        //获取程序的默认储存路径
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        //获取用户的id
        return preferences.getInt(USER_ID, 0);
    }

    //获取存储的 token,如果不存在,返回 ""
    public String getLocationToken(Context context) {
        //获取程序的默认储存路径
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        //获取用户的token
        return preferences.getString(USER_TOKEN, "");
    }

    //退出,清除数据
    public void loginOut(Activity context) {
        //获取程序的默认储存路径
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        //实例化Editor对象
        SharedPreferences.Editor editor = preferences.edit();
        //清空数据
        editor.remove(USER_ID);
        editor.remove(USER_TOKEN);
        editor.commit();
        // Only the id, token, profile and login info are cleared; the wallet, unlock record,
        // search history and stored device address all remain.
        setPersonalInfo(null);
        setUserLoginInfo(null);
    }


    private static final String UNLOCKINFO = "unlockinfo";

    //开锁信息的储存
    public void saveUnlock(Activity context, UnlockSave2 unlockSave) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        editor.putString(UNLOCKINFO, gson.toJson(unlockSave));
        editor.commit();

    }

    //获取 UnlockSave2 此对象
    public UnlockSave2 getUnlock(Activity context) {
        UnlockSave2 unlockSave = null;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        // Returns null when no unlock record has been saved; otherwise Gson rebuilds the object
        // from its JSON.
        String unlockinfo = preferences.getString(UNLOCKINFO, null);
        if (unlockinfo != null) {
            Gson gson = new Gson();
            unlockSave = gson.fromJson(unlockinfo, new TypeToken<UnlockSave2>() {
            }.getType());
        }
        return unlockSave;
    }

    public void removeUnlock(Activity context) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();
        // Removes only the unlock record; all other stored values stay.
        editor.remove(UNLOCKINFO);
        editor.commit();
    }


    //存储历史搜索数据的key
    private static final String SEARCH_DATA_LIST = "SearchDataList";

    //历史搜索数据的 存储
    public void saveSearchDataList(Activity context, ArrayList<LocationInfo> locationList) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        // The whole list is stored as one JSON array under a single key and replaces any earlier
        // history.
        editor.putString(SEARCH_DATA_LIST, gson.toJson(locationList));
        editor.commit();

    }


    /**
     * Cache returned by getSearchDataList(). It starts empty and is replaced whenever stored
     * history is read.
     */
    private ArrayList<LocationInfo> locationList = new ArrayList<LocationInfo>();

    /**
     * @param context
     * @return ArrayList<LocationInfo> 集合, 查询不到时返回当前缓存的集合
     */
    //获取历史搜索数据
    public ArrayList<LocationInfo> getSearchDataList(Activity context) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        String searchData = preferences.getString(SEARCH_DATA_LIST, null);

        if (searchData != null) {
            Gson gson = new Gson();
            // When history is stored, a newly parsed list replaces the cache. When none is stored,
            // the same cached list instance is returned, so changes a caller makes to it persist
            // in the cache.
            locationList = gson.fromJson(searchData, new TypeToken<ArrayList<LocationInfo>>() {
            }.getType());
        }
        return locationList;
    }

    private static final String DEVICE_MAC = "mac";
    //  储存当前设备的Mac地址
    public void saveMacAddress(Activity context, String Mac) {
        macPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = macPreferences.edit();
        editor.putString(DEVICE_MAC, Mac);
        editor.commit();
    }

    //获取当前Mac地址
    public String getLocationMac(Activity context) {
        macPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // Returns null when no address has been saved.
        return macPreferences.getString(DEVICE_MAC, null);
    }

    //移除当前用户的Mac地址
    public void removeMac(Activity context) {
        macPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = macPreferences.edit();
        editor.remove(DEVICE_MAC);
        editor.commit();
    }
}
