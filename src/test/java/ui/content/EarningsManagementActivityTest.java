/*
 * Runs EarningsManagementActivity and ReturnsDetailedActivity against the test server, signed in
 * as USER. The first test checks the three totals, the delayed red packet popup with its falling
 * flakes and sound, and that coming back from the withdraw screen reloads the balance without a
 * second popup. The second checks that leaving before the delay shows nothing, and the third pages
 * the detail list ten at a time and checks its empty view. Network loads are awaited with waitFor,
 * and delayed work is run by moving the paused main looper's clock with idleFor.
 */
package ui.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.kaopudian.spbike.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import baseframe.core.custom.red.FlakeView;
import ui.modes.GetReturnsDetailed;

public class EarningsManagementActivityTest extends SignedInTestBase {

    @Test
    public void showsEarningsPlaysTheRedPacketOnceAndListsTheLatestFour() throws Exception {
        final List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created from here on is collected, so the test can count players and
        // read the red packet sound's state.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ActivityController<EarningsManagementActivity> controller = Robolectric.buildActivity(EarningsManagementActivity.class).setup();
        EarningsManagementActivity activity = controller.get();
        LinearLayout list = activity.findViewById(R.id.earnings_list);
        // The four rows and today's figure come from separate network calls, so both are awaited
        // before any total is read.
        waitFor(() -> list.getChildCount() == 4 && !text(activity, R.id.earningsManagement_earnimgsNumber_textView).isEmpty());
        // seed: 1.5 + 2.0 earned today; earned 71 + withdrawn 80
        assertEquals("3.5", text(activity, R.id.earningsManagement_earnimgsNumber_textView));
        assertEquals("151.0", text(activity, R.id.earningsManagement_accumulatedEarningsNumber_textView));
        // The balance is the earned 71 alone, while the accumulated figure above also counts the
        // 80 withdrawn.
        assertEquals("71.0", text(activity, R.id.earningsManagement_accountBalanceNumber_textView));

        // The red packet popup is posted with a delay; moving the looper clock 600 ms runs it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        View red = popup.getContentView();
        assertEquals("3.5元", ((TextView) red.findViewById(R.id.red_getmoney)).getText().toString());
        // The container's first child is the FlakeView that draws the falling packets.
        assertTrue(((LinearLayout) red.findViewById(R.id.red_container)).getChildAt(0) instanceof FlakeView);
        // started, and perhaps already played to its end (then released)
        assertTrue(EnumSet.of(ShadowMediaPlayer.State.STARTED, ShadowMediaPlayer.State.END).contains(shadowOf(players.get(0)).getState()));
        red.findViewById(R.id.red_iknow).performClick();
        // Closing is not immediate: only after another 1100 ms is the popup gone and the player
        // released.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertFalse(popup.isShowing());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState()); // played, and released

        // back from the withdraw screen (balance passed on): reloaded, no second popup
        activity.findViewById(R.id.earningsManagement_withdrawDeposit_relativeLayout).performClick();
        // The balance is handed to the withdraw screen as a double extra under the key blance.
        assertEquals(71.0, shadowOf(activity).getNextStartedActivity().getDoubleExtra("blance", 0), 0);
        // The server's balance changes while the screen is away, so the figure after resuming
        // proves the data was fetched again.
        server.state.user(USER).earningsBalance = 41;
        controller.pause().stop().restart().start().resume();
        waitFor(() -> text(activity, R.id.earningsManagement_accountBalanceNumber_textView).equals("41.0"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The return created no second player, so the red packet was not shown again on resume.
        assertEquals(1, players.size());
    }

    @Test
    public void leavingBeforeTheRedPacketShowsNoPopup() throws Exception {
        ActivityController<EarningsManagementActivity> controller = Robolectric.buildActivity(EarningsManagementActivity.class).setup();
        waitFor(() -> text(controller.get(), R.id.earningsManagement_earnimgsNumber_textView).equals("3.5"));
        // The activity is destroyed within the 600 ms delay, so the pending popup must never
        // appear.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNull(shadowOf(app).getLatestPopupWindow());
    }

    @Test
    public void detailPagesTenAtATimeAndShowsEmpty() throws Exception {
        EarningsManagementActivity earnings = Robolectric.buildActivity(EarningsManagementActivity.class).setup().get();
        waitFor(() -> ((LinearLayout) earnings.findViewById(R.id.earnings_list)).getChildCount() == 4);
        earnings.findViewById(R.id.earningsManagement_earningsDetail_relativeLayout).performClick();
        Intent intent = shadowOf(earnings).getNextStartedActivity();
        // The detail screen is built from the intent the earnings screen started, so it gets
        // whatever list that intent carries.
        ReturnsDetailedActivity detail = Robolectric.buildActivity(ReturnsDetailedActivity.class, intent).setup().get();
        PullToRefreshListView list = detail.findViewById(R.id.returnsDetailed_listView);
        // The first page holds 10 entries; pull with false loads the remaining 3 for 13, and pull
        // with true refreshes back to the first 10.
        assertEquals(10, list.getRefreshableView().getCount());
        pull(list, false);
        assertEquals(13, list.getRefreshableView().getCount());
        assertEquals("加载完成", ShadowToast.getTextOfLatestToast());
        pull(list, true);
        assertEquals(10, list.getRefreshableView().getCount());
        assertEquals("刷新成功", ShadowToast.getTextOfLatestToast());
        // With entries present the empty view stays hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.returnsDetailed_emptyView_relativeLayout).getVisibility());

        // An empty list passed under the list extra makes the empty view visible.
        ReturnsDetailedActivity none = Robolectric.buildActivity(ReturnsDetailedActivity.class,
                new Intent(app, ReturnsDetailedActivity.class).putExtra("list", new ArrayList<GetReturnsDetailed>())).setup().get();
        assertEquals(View.VISIBLE, none.findViewById(R.id.returnsDetailed_emptyView_relativeLayout).getVisibility());
    }
}
