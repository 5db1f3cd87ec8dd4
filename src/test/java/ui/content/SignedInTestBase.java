package ui.content;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import baseframe.manager.UserManager;
import testutil.AppTestBase;
import testutil.Pull;
import ui.modes.PersonalInfo;
import ui.modes.UserLoginInfo;

/** Tests of the claim, earnings and coupon screens: the seed's ready user (10001) is signed in. */
public abstract class SignedInTestBase extends AppTestBase {

    protected static final int USER = 10001;

    @Before
    public void signIn() {
        // the device plays any sound for a second
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        server.state.user(USER).token = "token10001";
        String json = "{\"userid\":" + USER + ",\"token\":\"token10001\"}";
        UserManager.getInstance().setUserLoginInfo(new Gson().fromJson(json, UserLoginInfo.class));
        UserManager.getInstance().setPersonalInfo(new Gson().fromJson(json, PersonalInfo.class));
        UserManager.getInstance().saveLocationUserIdOrToken(Robolectric.buildActivity(Activity.class).create().get(), USER, "token10001");
    }

    /** Pulls the list (down at its top, up at its bottom) and lets the screen's 1 s refresh delay pass. */
    protected static void pull(PullToRefreshListView view, boolean down) {
        Pull.pull(view, down);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }
}
