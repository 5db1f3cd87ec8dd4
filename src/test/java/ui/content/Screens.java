/*
 * Base for the screen tests, on top of AppTestBase, which supplies app, server and waitFor. It
 * offers two ways to a signed-in user: logIn goes through the service's code and login calls,
 * while signIn writes a seeded user straight into the preferences and UserManager without any
 * request. The other helpers read view texts, wait for started activities and toasts, and play
 * back a pay round trip. Methods that read the next started activity also remove it, so each one
 * can be read only once.
 */
package ui.content;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.kaopudian.spbike.wxapi.WXPayEntryActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import apiserver.State;
import baseframe.manager.ActivityManager;
import baseframe.manager.UserManager;
import baseframe.net.interactor.UserServiceImpl;
import testutil.AppTestBase;
import testutil.Capture;
import ui.modes.BaseDataObject;
import ui.modes.PersonalInfo;
import ui.modes.UserLoginInfo;
import ui.modes.UserWallet;
import ui.modes.VerificationCode;

/** The screens' tests: a signed-in user, views' texts, started activities, the WeChat Pay round trip. */
public abstract class Screens extends AppTestBase {

    /** The view's text, or "" while the view is not yet on the screen (a panel comes with the server's answer). */
    protected static String text(View root, int id) {
        // findViewById returns null while the view is not inflated yet, which is turned into "".
        TextView view = root.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    protected static String text(Activity activity, int id) {
        // Searching from the decor view finds views anywhere in the window, not only in the
        // content view.
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The activity opened the web page screen on that page. */
    protected static void assertWebPage(Activity activity, String page) {
        // Consumes the next started intent, so a later check sees only what starts after it.
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityManager.BASE_WEBVIEW_ACTIVITY, web.getAction());
        assertEquals(page, web.getStringExtra("pageUrl"));
    }

    protected static <A extends Activity> A start(Class<A> type, Intent intent) {
        // setup runs create, start and resume, so the screen has already sent its first requests
        // when it is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Logs in with the code the server texted and keeps id and token as UserManager does. */
    protected State.User logIn(String phone) throws Exception {
        Capture<VerificationCode> code = new Capture<>();
        // The code has to be requested first, so the server has a code on record for this phone to
        // log in with.
        UserServiceImpl.getInstance().getVerificationCode(phone, app, code);
        waitFor(code::done);
        Capture<BaseDataObject<UserLoginInfo>> login = new Capture<>();
        UserServiceImpl.getInstance().login(phone, server.state.codes.get(phone), login);
        waitFor(login::done);
        UserLoginInfo info = login.value.getInfo();
        UserManager.getInstance().setUserLoginInfo(info);
        // commit writes synchronously, so the screens read the id and token at once.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("userid", info.getUserid())
                .putString("token", info.getToken()).commit();
        // Returns the server's own record, so a test can change it and see the screens follow.
        return server.state.user(info.getUserid());
    }

    protected String toast() {
        // Idling the main looper lets any toast posted from a click be shown before the latest one
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** The next activity started, waiting for it. */
    protected Intent started() throws Exception {
        // A one-element array lets the lambda keep the intent; getNextStartedActivity removes it,
        // so it could not be read again.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Signs the user in as the app keeps it: token on the server, id and token stored, login, personal and wallet info held. */
    protected State.User signIn(int userid) {
        State.User user = server.state.user(userid);
        // The token is set on the server record too, so requests made with the stored token are
        // accepted.
        user.token = "token" + userid;
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("userid", userid).putString("token", user.token).commit();
        // One JSON copy of the server record is read into all three models, which works only for
        // fields whose names match.
        String json = new Gson().toJson(user);
        UserManager.getInstance().setUserLoginInfo(new Gson().fromJson(json, UserLoginInfo.class));
        UserManager.getInstance().setPersonalInfo(new Gson().fromJson(json, PersonalInfo.class));
        UserManager.getInstance().setUserWalletBaseDataObjectInfo(new Gson().fromJson(json, UserWallet.class));
        return user;
    }

    /** Waits for the pay request to reach WeChat and hands its answer back; a paid order reaches the server first. */
    protected void payAnswered(boolean paid) throws Exception {
        // The pay request shows up as a started activity, whose intent is played back to
        // WXPayEntryActivity as its answer.
        Intent answer = started();
        if (paid) {
            // The newest order, last in the server's list, is marked paid before the answer
            // arrives.
            server.state.paid(server.state.orders.get(server.state.orders.size() - 1));
        }
        Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
    }
}
