/*
 * Keeps the application Context in a static field that is set once in onCreate, so code without
 * its own Context can reach it. It also holds two static strings that screens read and write to
 * pass the scan entry point and a typed bike number to each other.
 */
package base.component;

import android.app.Application;
import android.content.Context;

/**
 * 应用
 */
public class GApplication extends Application {
    private static Context context;

    //扫码入口：“0”首页开锁，“1”我的认领，“2”网页，“”无
    public static String UNLOCK_ORDER = "";
    //手动输入的车辆编号
    public static String INPUT_BIKENUMBER = "";

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
