package ui.content;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.kaopudian.spbike.wxapi.WXPayEntryActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import apiserver.State;
import baseframe.manager.UserManager;
import testutil.AppTestBase;
import ui.modes.PersonalInfo;
import ui.modes.UserLoginInfo;
import ui.modes.UserWallet;

/** Issue 3's screens: a signed-in user, started activities, the WeChat Pay round trip. */
public abstract class Screens extends AppTestBase {

    protected String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** The next activity started, waiting for it. */
    protected Intent started() throws Exception {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Signs the user in as the app keeps it: token on the server, id and token stored, login, personal and wallet info held. */
    protected State.User signIn(int userid) {
        State.User user = server.state.user(userid);
        user.token = "token" + userid;
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("userid", userid).putString("token", user.token).commit();
        String json = new Gson().toJson(user);
        UserManager.getInstance().setUserLoginInfo(new Gson().fromJson(json, UserLoginInfo.class));
        UserManager.getInstance().setPersonalInfo(new Gson().fromJson(json, PersonalInfo.class));
        UserManager.getInstance().setUserWalletBaseDataObjectInfo(new Gson().fromJson(json, UserWallet.class));
        return user;
    }

    /** Waits for the pay request to reach WeChat and hands its answer back; a paid order reaches the server first. */
    protected void payAnswered(boolean paid) throws Exception {
        Intent answer = started();
        if (paid) {
            server.state.paid(server.state.orders.get(server.state.orders.size() - 1));
        }
        Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
    }
}
