package ui.content;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.kaopudian.spbike.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import apiserver.State;
import baseframe.manager.UserManager;
import ui.modes.PersonalInfo;
import ui.modes.UserLoginInfo;
import ui.modes.UserWallet;

/** Issue 3's screens against the in-process API server: login state, waiting for answers, the WeChat Pay round trip. */
@RunWith(RobolectricTestRunner.class)
public abstract class Screens {
    protected ApiServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(0);
        System.setProperty("api.url", server.url());
        app = RuntimeEnvironment.getApplication();
        Field instance = UserManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("api.url");
    }

    /** Idles the paused main looper until the condition holds (server answers, Glide, timers). */
    protected void until(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** The next activity started, waiting for it. */
    protected Intent started() throws InterruptedException {
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Signs the user in as the app keeps it: token on the server, id and token stored, login and personal info held. */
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
    protected void payAnswered(boolean paid) throws InterruptedException {
        Intent answer = started();
        if (paid) {
            server.state.paid(server.state.orders.get(server.state.orders.size() - 1));
        }
        Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
    }
}
