/*
 * Tests the withdrawal screen and the withdrawal records list for seeded user USER, who starts
 * with a withdrawable balance of 71.0 and two withdrawals. The screen takes the balance from its
 * "blance" extra, so it checks amounts against that number while the server checks against its own
 * balance. Submit runs its checks one by one and stops at the first that fails, so each step fixes
 * one input before submitting again. The records list loads ten at a time, and a failed refresh
 * keeps the rows already loaded.
 */
package ui.content;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.kaopudian.spbike.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import apiserver.State;
import baseframe.core.custom.CardInputEditText;

public class WithdrawDepositActivityTest extends SignedInTestBase {

    private WithdrawDepositActivity open() {
        // The balance comes only from the extra, so every screen opened here starts from 71.0
        // whatever the server holds.
        Intent intent = new Intent(app, WithdrawDepositActivity.class).putExtra("blance", 71.0);
        return Robolectric.buildActivity(WithdrawDepositActivity.class, intent).setup().get();
    }

    /**
     * setText fires the field's text watchers, which drive the live label and card formatting.
     */
    private static void type(WithdrawDepositActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Submits and answers the toast shown (or null). */
    private String submit(WithdrawDepositActivity activity) {
        // Without the reset, an earlier toast would be returned when this submit shows none.
        ShadowToast.reset();
        activity.findViewById(R.id.withdrawDeposit_submit_button).performClick();
        return toast();
    }

    @Test
    public void maximumCardGroupsAndBankFollowTheInput() {
        WithdrawDepositActivity activity = open();
        TextView max = activity.findViewById(R.id.cash_withdrawal_max_txt);
        // Any amount above 71.0 swaps the label for a red warning; a valid amount turns it back to
        // black.
        assertEquals("最多可提现71.0元", max.getText().toString());
        type(activity, R.id.withdrawDeposit_withdrawMoney_editText, "80");
        assertEquals("输入金额超过可提现余额", max.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.red), max.getCurrentTextColor());
        type(activity, R.id.withdrawDeposit_withdrawMoney_editText, "50");
        assertEquals(activity.getResources().getColor(R.color.black), max.getCurrentTextColor());
        type(activity, R.id.withdrawDeposit_withdrawMoney_editText, "."); // a lone point is no amount yet
        assertEquals("请输入提现金额", submit(activity));

        CardInputEditText card = activity.findViewById(R.id.withdrawDeposit_inputBankCardNumber_editText);
        TextView bank = activity.findViewById(R.id.withdrawDeposit_selectBank_textView);
        // Five digits do not yet pick a bank, so the label stays at its placeholder.
        card.setText("62220");
        assertEquals("开户银行", bank.getText().toString());
        card.setText("6228480402564890018");
        // The 19 digits are grouped by four: 4 + 4 + 4 + 4 + 3, while getTextWithoutSpace gives
        // them back unspaced.
        assertEquals("6228 4804 0256 4890 018", card.getText().toString());
        assertEquals("6228480402564890018", card.getTextWithoutSpace());
        assertEquals("中国农业银行", bank.getText().toString());
    }

    @Test
    public void submitChecksInOrderThenWithdrawsAndRecords() throws Exception {
        WithdrawDepositActivity activity = open();
        assertEquals("请输入提现金额", submit(activity));
        type(activity, R.id.withdrawDeposit_withdrawMoney_editText, "29.99");
        // 29.99 is below the 30 minimum.
        assertEquals("满30元方可提现", submit(activity));
        // 72 passes the minimum; going over the 71.0 balance is checked only after the card and
        // name.
        type(activity, R.id.withdrawDeposit_withdrawMoney_editText, "72");
        // no card: toasts, and the unchanged bank label stops the submit silently
        assertEquals("请输入银行卡号", submit(activity));
        type(activity, R.id.withdrawDeposit_inputBankCardNumber_editText, "6228480402564890017");
        // This card number, differing only in its last digit from the one accepted next, is
        // refused.
        assertEquals("银行卡号有误，请核对", submit(activity));
        type(activity, R.id.withdrawDeposit_inputBankCardNumber_editText, "6228480402564890018");
        type(activity, R.id.withdrawDeposit_inputAccountName_editText, "Zhang");
        // A Latin-letter name is refused.
        assertEquals("请输入开户人姓名", submit(activity));
        type(activity, R.id.withdrawDeposit_inputAccountName_editText, "张三");
        assertEquals("提现金额不能超过可提现余额", submit(activity));
        // Every refusal happened on the device, so the server still has the two seeded
        // withdrawals.
        assertEquals(2, server.state.user(USER).withdrawals.size());

        type(activity, R.id.withdrawDeposit_withdrawMoney_editText, "40");
        submit(activity);
        waitFor(() -> "提现申请已提交，请留意到账".equals(ShadowToast.getTextOfLatestToast()));
        State.User user = server.state.user(USER);
        // 71.0 − 40.0 leaves 31.0 on the server.
        assertEquals(31.0, user.earningsBalance, 0.001);
        // The new withdrawal follows the two seeded ones, at index 2.
        State.Withdrawal last = user.withdrawals.get(2);
        assertEquals("中国农业银行 6228480402564890018 张三 40.0", last.bankname + " " + last.bankcard + " " + last.accountname + " " + last.money);
        waitFor(activity::isFinishing); // a timer finishes the screen after 1.5 s

        // a screen opened with a stale balance: the server refuses what is no longer there
        WithdrawDepositActivity stale = open();
        type(stale, R.id.withdrawDeposit_withdrawMoney_editText, "40");
        type(stale, R.id.withdrawDeposit_inputBankCardNumber_editText, "6228480402564890018");
        type(stale, R.id.withdrawDeposit_inputAccountName_editText, "张三");
        submit(stale);
        waitFor(() -> "可提现余额不足".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, user.withdrawals.size());

        WithdrawDepositRecordActivity records = Robolectric.buildActivity(WithdrawDepositRecordActivity.class).setup().get();
        PullToRefreshListView list = records.findViewById(R.id.withdrawDepositRecord_listView);
        // The records list shows all three withdrawals, newest first.
        waitFor(() -> list.getRefreshableView().getCount() == 3);
        TextView newest = list.getRefreshableView().getChildAt(0).findViewById(R.id.item_withdrawRecordMoney_textView);
        assertEquals("40.00元", newest.getText().toString());
        pull(list, true);
        // A pull-down refresh reloads the same three rows and toasts its success.
        waitFor(() -> list.getRefreshableView().getCount() == 3 && "刷新成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aDeletedCardSendsNothing() throws Exception {
        WithdrawDepositActivity activity = open();
        type(activity, R.id.withdrawDeposit_withdrawMoney_editText, "40");
        type(activity, R.id.withdrawDeposit_inputAccountName_editText, "张三");
        type(activity, R.id.withdrawDeposit_inputBankCardNumber_editText, "6228480402564890018");
        // Clearing the card field after a full number must stop the submit as if no card had been
        // typed.
        type(activity, R.id.withdrawDeposit_inputBankCardNumber_editText, "");
        assertEquals("请输入银行卡号", submit(activity));
        Thread.sleep(1000);  // time for a request, had one gone out
        assertEquals(2, server.state.user(USER).withdrawals.size());
    }

    @Test
    public void recordsLoadMoreAndAFailedRefreshKeepsThem() throws Exception {
        List<State.Withdrawal> records = server.state.user(USER).withdrawals;
        // Repeats the first record until there are 12, two more than one page.
        while (records.size() < 12)
            records.add(records.get(0));
        WithdrawDepositRecordActivity activity = Robolectric.buildActivity(WithdrawDepositRecordActivity.class).setup().get();
        PullToRefreshListView pulled = activity.findViewById(R.id.withdrawDepositRecord_listView);
        ListView list = pulled.getRefreshableView();
        // The first load brings one page of ten.
        waitFor(() -> list.getCount() == 10);
        pull(pulled, false);
        // Pulling up at the bottom loads the remaining two.
        assertEquals(12, list.getCount());
        server.stop();
        pull(pulled, true);
        waitFor(() -> ShadowToast.showedToast("网络连接失败，请检查网络"));
        // The failed refresh leaves all twelve rows in the adapter.
        assertEquals(12, list.getAdapter().getCount());
    }
}
