// Stand-in for the Umeng social SDK (share / sign-in service, not served): sign-in answers cancelled unless a test set an openid.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    /** the action reported to UMAuthListener: reading the user's platform info */
    private static final int ACTION_GET_INFO = 2;
    private static UMShareAPI instance;
    private static String nextOpenid;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null)
            instance = new UMShareAPI();
        return instance;
    }

    /** Tests only: the next sign-in succeeds once with this openid (null: it is cancelled). */
    public static synchronized void setNextOpenid(String openid) {
        nextOpenid = openid;
    }

    /**
     * Answers at once on the calling thread, opening no platform app as the real SDK does; the
     * openid is the only key in the map.
     */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        String openid;
        synchronized (UMShareAPI.class) {
            openid = nextOpenid;
            nextOpenid = null;
        }
        listener.onStart(platform);
        if (openid == null) {
            listener.onCancel(platform, ACTION_GET_INFO);
            return;
        }
        Map<String, String> data = new HashMap<>();
        data.put("openid", openid);
        listener.onComplete(platform, ACTION_GET_INFO, data);
    }

    /** Sign-in and share answer at once here, so no request waits for an activity result. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
