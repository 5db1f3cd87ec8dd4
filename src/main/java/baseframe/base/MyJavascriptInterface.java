/*
 * Exposes two methods to a WebView page's JavaScript: one closes the hosting activity, the other
 * opens the scan screen, whose result returns to that same activity through
 * startActivityForResult.
 */
package baseframe.base;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import base.component.GApplication;

import baseframe.manager.ActivityManager;

/**
 * 网页调用的 "back" 接口
 */
public class MyJavascriptInterface {

    private Activity activity;

    public MyJavascriptInterface(Activity activity) {
        this.activity = activity;
    }

    //关闭当前网页
    @JavascriptInterface
    public void back() {
        activity.finish();
    }

    //打开扫码界面,扫到的车辆编号由网页界面接收
    @JavascriptInterface
    public void sweepLock() {
        // JavascriptInterface methods are called on a background thread, so the flag and the
        // activity launch are posted to the UI thread. UNLOCK_ORDER is set before the launch, so
        // it is already "2" when the scan screen starts.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GApplication.UNLOCK_ORDER = "2";
                activity.startActivityForResult(new Intent(ActivityManager.SWEEP_LOCK), 0);
            }
        });
    }
}
