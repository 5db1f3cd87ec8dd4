package ui.content;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import baseframe.manager.UserManager;
import testutil.AppTestBase;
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

    /** Drags the list down from its top, or up from its bottom (scrolled to that end first), and lets the handler's delay pass. */
    protected static void pull(PullToRefreshListView view, boolean down) {
        ListView list = view.getRefreshableView();
        list.setSelection(down ? 0 : list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        float from = down ? 50 : view.getHeight() - 50, dy = (down ? 1 : -1) * 300;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, from + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, from + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, from + dy, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }
}
