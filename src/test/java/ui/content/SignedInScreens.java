package ui.content;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.robolectric.Robolectric;

import apiserver.State;
import baseframe.manager.UserManager;
import baseframe.net.interactor.UserServiceImpl;
import testutil.AppTestBase;
import testutil.Capture;
import ui.modes.BaseDataObject;
import ui.modes.UserLoginInfo;
import ui.modes.VerificationCode;

/** Issue 4's screens: a user logged in with a code from the server, kept as the app keeps it. */
public abstract class SignedInScreens extends AppTestBase {

    /** Logs in with a code from the server and keeps id and token as UserManager does. */
    protected State.User logIn(String phone) throws Exception {
        Capture<VerificationCode> code = new Capture<>();
        UserServiceImpl.getInstance().getVerificationCode(phone, app, code);
        waitFor(code::done);
        Capture<BaseDataObject<UserLoginInfo>> login = new Capture<>();
        UserServiceImpl.getInstance().login(phone, code.value.getCode(), login);
        waitFor(login::done);
        UserLoginInfo info = login.value.getInfo();
        UserManager.getInstance().setUserLoginInfo(info);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("userid", info.getUserid())
                .putString("token", info.getToken()).commit();
        return server.state.user(info.getUserid());
    }

    protected static <A extends Activity> A start(Class<A> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
