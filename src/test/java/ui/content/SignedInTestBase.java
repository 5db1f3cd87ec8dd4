/*
 * Signs in seeded user 10001 before every test, with no request, and gives list screens a pull
 * helper. USER lets subclasses read that user's records from server state.
 */
package ui.content;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import testutil.Pull;

/** The claim, earnings and coupon screens: the seed's ready user (10001) is signed in. */
public abstract class SignedInTestBase extends Screens {

    protected static final int USER = 10001;

    @Before
    public void readyUserSignedIn() {
        // the device plays any sound for a second
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        signIn(USER);
    }

    /** Pulls the list (down at its top, up at its bottom) and lets the screen's 1 s refresh delay pass. */
    protected static void pull(PullToRefreshListView view, boolean down) {
        Pull.pull(view, down);
        // 1100 ms is the screen's 1000 ms delay plus a 100 ms margin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }
}
