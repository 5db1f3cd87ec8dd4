/*
 * Runs each payment screen against the test server and a WeChat pay stub.
 * WXAPIFactory.setNextPayResult(0) arms a successful pay, and payAnswered delivers the answer,
 * true or false, to the screen that asked. Each test then checks the toast, the next screen
 * started, the orders the server recorded, and the user's cash or balance both on the server and
 * in UserManager. A pay attempt records its order before the answer comes back, so the chosen
 * amount can be read from server.state.orders even when payment fails.
 */
package ui.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.kaopudian.spbike.R;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apiserver.State;
import baseframe.manager.UserManager;

/** Deposit, real name, recharge, wallet, deposit supplement and claim payment. */
public class PaymentScreensTest extends Screens {

    /**
     * Selected options are marked by white text, so selection is checked by comparing colours with
     * the app's white resource.
     */
    private static int color(TextView view) {
        return view.getCurrentTextColor();
    }

    private int white() {
        return app.getResources().getColor(R.color.white);
    }

    /**
     * Compares only the target class of the intent that started() hands back.
     */
    private void nextActivityIs(Class<?> cls) throws Exception {
        assertEquals(cls.getName(), started().getComponent().getClassName());
    }

    @Test
    public void depositIsPaidThroughWeChat() throws Exception {
        // A fresh user holds no deposit, so the screen offers deposits; its first option shows the
        // first stored deposit amount behind the ￥ sign.
        State.User user = server.state.newUser("13912345678");
        signIn(user.userid);
        PayDepositActivity screen = Robolectric.setupActivity(PayDepositActivity.class);
        LinearLayout option = screen.findViewById(R.id.perfectinformation_replace_selectMoneyOne_linearLayout);
        waitFor(() -> ((TextView) option.getChildAt(0)).getText().toString().equals("￥" + server.state.deposits.get(0).money));

        // No pay result is armed yet, so the answer is a failure: the failure toast shows and no
        // cash is credited.
        screen.findViewById(R.id.perfectinformation_recharge_button).performClick();
        payAnswered(false);
        assertEquals(screen.getString(R.string.pay_failure_txt), toast());
        assertEquals(0, user.cash);

        WXAPIFactory.setNextPayResult(0);
        screen.findViewById(R.id.perfectinformation_recharge_button).performClick();
        payAnswered(true);
        // A paid deposit moves on to the real-name check and credits 99, both on the server and in
        // the cached profile.
        nextActivityIs(AuthenticationNameActivity.class);
        assertEquals(99, user.cash);
        assertEquals(99, UserManager.getInstance().getPersonalInfo().getCash(), 0);
        // After success the screen swaps its image for an animated GIF loaded through Glide.
        Drawable gif = ((ImageView) screen.findViewById(R.id.perfectinformation_payDepositGif_imageViw)).getDrawable();
        assertTrue(gif instanceof GifDrawable);
    }

    @Test
    public void realNameIsChecked() throws Exception {
        State.User user = server.state.newUser("13912345678");
        signIn(user.userid);
        AuthenticationNameActivity screen = Robolectric.setupActivity(AuthenticationNameActivity.class);
        EditText name = screen.findViewById(R.id.authenticationName_importRealName_editText);
        EditText id = screen.findViewById(R.id.authenticationName_importIdNumber_editText);
        View button = screen.findViewById(R.id.authenticationName_authentication_button);
        String nameError = screen.getString(R.string.name_not_conformity_txt);
        String idError = screen.getString(R.string.id_number_not_conformity_txt);
        // Each row holds a name, an ID number and the expected toast: an empty name, a
        // six-character name, an empty ID and a 16-character ID are all refused.
        String[][] wrong = {{"", "44030119900101123X", nameError}, {"欧阳娜娜娜娜", "44030119900101123X", nameError},
                {"李四", "", idError}, {"李四", "4403011990010112", idError}};
        for (String[] c : wrong) {
            name.setText(c[0]);
            id.setText(c[1]);
            // Clearing toasts first makes toast() report this click's toast, not one left over
            // from the previous case.
            ShadowToast.reset();
            button.performClick();
            assertEquals(c[2], toast());
        }
        // The name 李四 stays from the last case, so only the ID needs a valid 18-character value.
        id.setText("44030119900101123X");
        button.performClick();
        nextActivityIs(RegisterSuccessfulActivity.class);
        // The server stores both values once the check passes.
        assertEquals("李四", user.username);
        assertEquals("44030119900101123X", user.idNumber);
        waitFor(screen::isFinishing); // the GIF's timer starts the next screen, then finishes this one

        // Both the use-now button and the back arrow must finish the success screen, so a fresh
        // one is set up for each.
        for (int close : new int[]{R.id.registerSuccessful_immediateUse_button, R.id.registerSuccessful_backKey_imageView}) {
            RegisterSuccessfulActivity done = Robolectric.setupActivity(RegisterSuccessfulActivity.class);
            done.findViewById(close).performClick();
            assertTrue(done.isFinishing());
        }
    }

    @Test
    public void rechargeAmountsAndPayment() throws Exception {
        // User 10001 holds a 25.5 balance and a 99 deposit, as the wallet test reads back.
        State.User user = signIn(10001);
        RechargeActivity screen = Robolectric.setupActivity(RechargeActivity.class);
        LinearLayout rows = screen.findViewById(R.id.recharge_rechargeAmount_linearLayout);
        // Amounts come in rows of two, left and right; the last row shows a single amount with its
        // right half hidden.
        waitFor(() -> rows.getChildCount() == 3);
        View first = rows.getChildAt(0), last = rows.getChildAt(2);
        assertEquals("￥10", text(first, R.id.left_recharge_rechargeAmount_textView));
        assertEquals(View.GONE, first.findViewById(R.id.left_recharge_rechargeGivemoney_textView).getVisibility());
        // A gift label shows only where an amount has one: here the first row's right amount
        // carries 送2元 and its left amount carries none.
        assertEquals("送2元", text(first, R.id.right_recharge_rechargeGivemoney_textView));
        assertEquals("￥200", text(last, R.id.left_recharge_rechargeAmount_textView));
        assertEquals(View.INVISIBLE, last.findViewById(R.id.right_recharge_rechargeAmount_layout).getVisibility());
        TextView ten = first.findViewById(R.id.left_recharge_rechargeAmount_textView);
        TextView twenty = first.findViewById(R.id.right_recharge_rechargeAmount_textView);
        // The first amount starts out selected.
        assertEquals(white(), color(ten));

        // Picking the right-hand amount of the first row moves the white text onto it.
        first.findViewById(R.id.right_recharge_rechargeAmount_layout).performClick();
        assertEquals(white(), color(twenty));
        assertTrue(color(ten) != white());
        screen.findViewById(R.id.recharge_recharge_button).performClick();
        // On this screen an unpaid answer shows the cancel toast, not the failure toast of the
        // deposit screen; the order records the chosen 20.
        payAnswered(false);
        assertEquals(screen.getString(R.string.pay_cancle_txt), toast());
        assertEquals(20, server.state.orders.get(0).money, 0);

        WXAPIFactory.setNextPayResult(0);
        screen.findViewById(R.id.recharge_recharge_button).performClick();
        payAnswered(true);
        // Worked: 25.5 held plus 20 paid plus the 2 gift gives 47.5, shown once the refreshed
        // profile arrives.
        waitFor(() -> text(screen.getWindow().getDecorView(), R.id.myWallet_balance_textView).equals("47.5"));
        assertEquals(47.5, user.balance, 0);
    }

    @Test
    public void paidRechargeIsHeldAfterTheScreenCloses() throws Exception {
        State.User user = signIn(10001);
        ActivityController<RechargeActivity> screen = Robolectric.buildActivity(RechargeActivity.class).setup();
        LinearLayout rows = screen.get().findViewById(R.id.recharge_rechargeAmount_linearLayout);
        waitFor(() -> rows.getChildCount() == 3);
        WXAPIFactory.setNextPayResult(0);
        screen.get().findViewById(R.id.recharge_recharge_button).performClick();
        // Waiting for the order makes sure the pay request has reached the server before the
        // answer is sent.
        waitFor(() -> server.state.orders.size() == 1);
        synchronized (server.state) { // the server answers the profile once the screen, finished on payment, is gone
            payAnswered(true);
            screen.pause().stop().destroy();
        }
        // The cached profile must still catch up with the server's balance, even though no screen
        // is left to show it.
        waitFor(() -> UserManager.getInstance().getPersonalInfo().getBalance() == user.balance);
    }

    /**
     * Sets up a screen, then waits until its latest dialog, the load progress, is no longer
     * showing.
     */
    private static void progressCloses(Class<? extends Activity> screen) throws Exception {
        Robolectric.setupActivity(screen);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void emptyOptionListsShowNoOptions() throws Exception {
        signIn(10001);
        // With no deposit or recharge options stored, each screen must still close its progress.
        server.state.deposits.clear();
        server.state.recharges.clear();
        progressCloses(PayDepositActivity.class);
        progressCloses(DepositSupplementActivity.class);
        progressCloses(RechargeActivity.class);
    }

    @Test
    public void failedLoadsCloseTheProgressAndPayNothing() throws Exception {
        signIn(10001);
        // With the server stopped, every load fails.
        server.stop();
        progressCloses(MyWalletActivity.class);
        progressCloses(RechargeActivity.class);
        progressCloses(PayDepositActivity.class);
        assertEquals(3, ShadowToast.shownToastCount()); // each failure is told
        // With no options loaded, the supplement's pay button starts nothing.
        Robolectric.setupActivity(DepositSupplementActivity.class).findViewById(R.id.depositSupplement_reCharge_button).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void walletRefundsTheDepositThenLinksTheTiers() throws Exception {
        State.User user = signIn(10001);
        MyWalletActivity screen = Robolectric.setupActivity(MyWalletActivity.class);
        View root = screen.getWindow().getDecorView();
        // Balance and deposit come from the server's profile for user 10001.
        waitFor(() -> text(root, R.id.myWallet_balance_textView).equals("25.5"));
        assertEquals("押金：99元", text(root, R.id.myWallet_deposit_textView));
        // The supplement link stays hidden while a deposit is held; the refund link shows instead.
        assertEquals(View.GONE, screen.findViewById(R.id.myWallet_depositSupplement_textView).getVisibility());

        screen.findViewById(R.id.myWallet_depositRefund_textView).performClick();
        // Confirming the refund returns the deposit: the two links swap and the server's cash
        // drops to 0.
        ShadowDialog.getLatestDialog().findViewById(R.id.depositRefund_confirm_button).performClick();
        waitFor(() -> screen.findViewById(R.id.myWallet_depositSupplement_textView).getVisibility() == View.VISIBLE);
        assertTrue(ShadowToast.showedToast("押金已退还，将原路退回"));
        assertEquals(View.GONE, screen.findViewById(R.id.myWallet_depositRefund_textView).getVisibility());
        assertEquals(0, user.cash);

        // The detail link opens the web page at the structure path.
        screen.findViewById(R.id.myWallet_detail_textView).performClick();
        assertWebPage(screen, "/structure.html");

        // no deposit held: the link opens the two tiers, paying goes straight to WeChat
        screen.findViewById(R.id.myWallet_depositSupplement_textView).performClick();
        Intent link = started();
        assertEquals(DepositSupplementActivity.class.getName(), link.getComponent().getClassName());
        // start() is given the link's own intent, so any extras it sets reach the screen.
        DepositSupplementActivity supplement = start(DepositSupplementActivity.class, link);
        LinearLayout two = supplement.findViewById(R.id.depositSupplement_replace_selectMoneyTwo_linearLayout);
        waitFor(() -> ((TextView) two.getChildAt(0)).getText().toString().equals("¥199"));
        // With no deposit held, the explanation is filled with the two tier amounts, 99 and 199,
        // and paying goes to WeChat at once; the order records the default first tier of 99.
        assertEquals(supplement.getString(R.string.paydepositno_txt, "99", "199"),
                text(supplement, R.id.depositSupplement_explain_textView));
        supplement.findViewById(R.id.depositSupplement_reCharge_button).performClick();
        payAnswered(false);
        assertEquals(supplement.getString(R.string.pay_cancle_txt), toast());
        assertEquals(99, server.state.orders.get(0).money, 0);
        assertEquals(0, user.cash);
    }

    @Test
    public void depositSupplementRefundsThenPays() throws Exception {
        State.User user = signIn(10001);
        // Here user 10001 still holds the 99 deposit.
        DepositSupplementActivity screen = Robolectric.setupActivity(DepositSupplementActivity.class);
        LinearLayout one = screen.findViewById(R.id.depositSupplement_replace_selectMoneyOne_linearLayout);
        LinearLayout two = screen.findViewById(R.id.depositSupplement_replace_selectMoneyTwo_linearLayout);
        waitFor(() -> ((TextView) two.getChildAt(0)).getText().toString().equals("¥199"));
        assertEquals("¥99", ((TextView) one.getChildAt(0)).getText().toString());
        // Worked: moving from 99 to the 199 tier costs 199 - 99 = 100.0, the second value in the
        // explanation.
        assertEquals(screen.getString(R.string.paydeposit1_txt, "99", "100.0"), text(screen.getWindow().getDecorView(), R.id.depositSupplement_explain_textView));

        // Clicking a tier's layout whitens all three of its children and turns the other tier's
        // children away from white.
        two.performClick();
        for (int i = 0; i < 3; i++) {
            assertEquals(white(), color((TextView) two.getChildAt(i)));
            assertTrue(color((TextView) one.getChildAt(i)) != white());
        }
        // While a deposit is held, paying first opens the refund dialog and records no order.
        screen.findViewById(R.id.depositSupplement_reCharge_button).performClick();
        assertTrue(server.state.orders.isEmpty());
        // Confirming refunds the 99, leaving cash at 0, and then pays the full 199 tier; started()
        // takes the screen this starts.
        ShadowDialog.getLatestDialog().findViewById(R.id.depositRefund_confirm_button).performClick();
        started();
        assertEquals(0, user.cash);
        assertEquals(199, server.state.orders.get(0).money, 0);
    }

    @Test
    public void claimIsPaidThroughWeChat() throws Exception {
        signIn(10001);
        // The first claimable bike's number and deposit go in the same extras the claim screen
        // sets, so the payment screen can be started directly.
        State.Claimable bike = server.state.claimable.get(0);
        Intent intent = new Intent(app, AdoptPaymentActivity.class)
                .putExtra("claim_bikenumber", bike.bikenumber).putExtra("claim_blance", bike.deposit);
        AdoptPaymentActivity screen = Robolectric.buildActivity(AdoptPaymentActivity.class, intent).setup().get();
        // The deposit is shown as a double, ￥299.0.
        assertEquals("￥299.0", text(screen.getWindow().getDecorView(), R.id.adoptPayment_cashNumber_textView));

        screen.findViewById(R.id.adoptPayment_sureAdopt_button).performClick();
        payAnswered(false);
        // As on the deposit screen, an unarmed answer shows the failure toast, and the order still
        // carries the bike number and 299.
        assertEquals(screen.getString(R.string.pay_failure_txt), toast());
        assertEquals(bike.bikenumber, server.state.orders.get(0).bikenumber);
        assertEquals(299, server.state.orders.get(0).money, 0);
    }
}
