/*
 * Drives the claim screens against the test server. MyClaimActivity lists at most four of the
 * signed-in user's claims and links to AllClaimActivity for the rest. A long press on a row opens
 * a popup whose entry raises a confirm dialog. The scan path and the typed-number path both end in
 * AdoptPaymentActivity. Each step is checked on screen and in the claims the server has stored.
 */
package ui.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kaopudian.spbike.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import apiserver.State;
import base.component.GApplication;
import camera.QrCamera;
import ui.modes.MyClaim;

public class MyClaimActivityTest extends SignedInTestBase {

    /** Long-presses the row and taps "cancel claim" in its popup: the confirm dialog. */
    private Dialog offerCancel(View row) {
        row.performLongClick();
        // Robolectric tracks the latest popup window on the application shadow, so this finds the
        // one the long press just opened; tv_copy_txt is the entry that raises the cancel dialog.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_copy_txt).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void listsFourClaimsSeesAllAndCancelsOnConfirm() throws Exception {
        MyClaimActivity activity;
        // as on a phone, the screen is laid out before the server answers (rows take a quarter of what is left)
        synchronized (server.state) {
            // setup() runs the whole create-to-resume sequence while the state monitor is held,
            // and the lock is only released after it returns.
            activity = Robolectric.buildActivity(MyClaimActivity.class).setup().get();
        }
        LinearLayout list = activity.findViewById(R.id.myclaim_list);
        // Five claims are stored for USER, but this screen caps its list at four, newest first.
        waitFor(() -> list.getChildCount() == 4);
        View newest = list.getChildAt(0);
        assertEquals("8716117100005", text(newest, R.id.item_claim_bikenumber));
        assertEquals("25.50", text(newest, R.id.item_cumulative_revenue));
        View bottom = activity.findViewById(R.id.myclaim_bottom_layout);
        // Worked: with a bottom of 400 and a link of 80, each row gets (400 - 80) / 4 = 80 pixels;
        // the next check keeps a zero-height layout from passing as 0 = 0.
        assertEquals((bottom.getHeight() - activity.findViewById(R.id.myclaim_seeall).getHeight()) / 4, newest.getLayoutParams().height);
        assertTrue(newest.getLayoutParams().height > 0);
        View seeAll = activity.findViewById(R.id.myclaim_seeall);
        assertEquals(View.VISIBLE, seeAll.getVisibility());

        // The all-claims screen is built from the very intent the link fired, so whatever extras
        // it carries reach AllClaimActivity as in the app.
        seeAll.performClick();
        Intent all = shadowOf(activity).getNextStartedActivity();
        AllClaimActivity allClaims = Robolectric.buildActivity(AllClaimActivity.class, all).setup().get();
        // All five stored claims appear here, one more than the capped list.
        assertEquals(5, ((LinearLayout) allClaims.findViewById(R.id.allClaim_list)).getChildCount());

        Dialog dialog = offerCancel(newest);
        // The long press also vibrates for 200 ms, read back from the shadow Vibrator.
        assertEquals(200, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals("确定要取消认领这辆单车吗？", ((TextView) dialog.findViewById(R.id.cancle_claim_dialog_message)).getText().toString());
        // Dismissing with cancel must close the dialog and leave all five claims on the server.
        dialog.findViewById(R.id.cancle_claim_dialog_cancel_btn).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(5, server.state.user(USER).claims.size());

        // A fresh popup and dialog are needed because the first dialog is already closed;
        // confirming sends the cancel to the server.
        offerCancel(newest).findViewById(R.id.cancle_claim_dialog_confirm_btn).performClick();
        // With four claims left, the capped list holds them all and the link hides; that change
        // marks the server's answer as handled.
        waitFor(() -> seeAll.getVisibility() == View.GONE);
        assertEquals("已取消认领", ShadowToast.getTextOfLatestToast());
        assertEquals(4, list.getChildCount());
        // The newest claim is gone, so the one before it moves to the top.
        assertEquals("8716117100004", text(list.getChildAt(0), R.id.item_claim_bikenumber));
        assertEquals(4, server.state.user(USER).claims.size());
    }

    @Test
    public void cancellingTheLastClaimEmptiesAllClaims() throws Exception {
        // Trimming the server to its first claim and passing a matching MyClaim under myClaims
        // makes the screen and the server agree, so a single cancel leaves nothing.
        State.User user = server.state.user(USER);
        user.claims.subList(1, user.claims.size()).clear();
        MyClaim claim = new MyClaim();
        claim.setBikenumber(user.claims.get(0).bikenumber);
        // The stored time is passed as its decimal string in adoptdate.
        claim.setAdoptdate(String.valueOf(user.claims.get(0).time));
        ArrayList<MyClaim> claims = new ArrayList<>();
        claims.add(claim);
        AllClaimActivity activity = start(AllClaimActivity.class, new Intent(app, AllClaimActivity.class).putExtra("myClaims", claims));
        LinearLayout list = activity.findViewById(R.id.allClaim_list);
        offerCancel(list.getChildAt(0)).findViewById(R.id.cancle_claim_dialog_confirm_btn).performClick();
        waitFor(() -> list.getChildCount() == 0);
    }

    @Test
    public void scannedOrTypedBikeOpensTheClaimPaymentWithItsDeposit() throws Exception {
        // Kept as a controller so the same activity can later be cycled through stop and restart.
        ActivityController<MyClaimActivity> controller = Robolectric.buildActivity(MyClaimActivity.class).setup();
        MyClaimActivity activity = controller.get();
        activity.findViewById(R.id.scan_claim_btn).performClick();
        Intent scan = shadowOf(activity).getNextStartedActivity();
        // The scan button sets UNLOCK_ORDER to "1" before starting the scanner; once a payment
        // screen has been opened, it is back to empty.
        assertEquals("1", GApplication.UNLOCK_ORDER);
        SweepLockActivity scanner = Robolectric.buildActivity(SweepLockActivity.class, scan).setup().get();
        assertEquals("扫码认领", ((TextView) scanner.findViewById(R.id.sweeplock_title_txt)).getText().toString());
        // QrCamera.show hands the code to the scanner as if the camera had read it, and the
        // scanner's result intent is then passed back to the claim screen.
        QrCamera.show(scanner, "8716117200001");
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        // The value under claim_blance (299 for this bike) comes from the server, so the payment
        // screen only starts after the server answers.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdoptPaymentActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("8716117200001", pay.getStringExtra("claim_bikenumber"));
        assertEquals(299.0, pay.getDoubleExtra("claim_blance", 0), 0);
        assertEquals("", GApplication.UNLOCK_ORDER);

        // typed on the input screen: picked up when the claim screen shows again
        GApplication.UNLOCK_ORDER = "1";
        GApplication.INPUT_BIKENUMBER = "8716117200002";
        // Cycling through restart reruns the resume path, which picks up INPUT_BIKENUMBER while
        // UNLOCK_ORDER is "1".
        controller.pause().stop().restart().start().resume();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(399.0, shadowOf(activity).getNextStartedActivity().getDoubleExtra("claim_blance", 0), 0);

        // A result that is not a bike number is refused on the spot, with no wait; a well-formed
        // number the server does not offer gets its toast only after the server answers.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "http://example.com/x"));
        assertEquals("不是有效的单车二维码", ShadowToast.getTextOfLatestToast());
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "8716117999999"));
        waitFor(() -> "该车辆不可认领".equals(ShadowToast.getTextOfLatestToast()));

        activity.findViewById(R.id.claim_rule_txt).performClick();
        assertWebPage(activity, "/adoptionRules.html");
    }
}
