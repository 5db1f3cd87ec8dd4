/*
 * Lets the user ask to withdraw part of a balance to a bank card. The balance comes in through the
 * starting Intent and is shown as the maximum. Two text watchers keep the screen up to date as the
 * user types: one fills in the bank name from the card number, and the other warns when the amount
 * is more than the balance. Pressing submit checks the inputs in a fixed order and, if all pass,
 * sends the request through UserServiceImpl; on success the screen closes after a short delay.
 */
package ui.content;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import baseframe.core.BaseActivity;
import baseframe.core.custom.CardInputEditText;
import baseframe.manager.UserManager;
import baseframe.net.interactor.UserServiceImpl;
import baseframe.tools.BankTools;
import baseframe.tools.Util;

import com.kaopudian.spbike.R;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.Timer;
import java.util.TimerTask;

import ui.modes.BaseData;

public class WithdrawDepositActivity extends BaseActivity implements View.OnClickListener {

    /**
     * userid and token are read again from UserManager on every submit, so each request uses the
     * current login.
     */
    private int userid;
    private String token;
    private EditText withdrawDeposit_withdrawMoney_editText, withdrawDeposit_inputAccountName_editText;
    private Button withdrawDeposit_submit_button;
    private ImageView withdrawDeposit_backKey_imageView;
    private CardInputEditText withdrawDeposit_inputBankCardNumber_editText;
    private TextView withdrawDeposit_selectBank_textView, cash_withdrawal_max_txt;
    /**
     * blance is the available balance taken from the Intent; money is the parsed amount, set only
     * once the submit checks reach the parse step.
     */
    private double blance, money;
    private String bankcard, bankname, accountname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_deposit);
        // initView must run first, because getData writes into cash_withdrawal_max_txt and both
        // watchers use the views and blance; editTextMonitor therefore comes after getData.
        initView();
        getData();
        editTextMonitor();
    }

    private void initView() {
        withdrawDeposit_submit_button = (Button) findViewById(R.id.withdrawDeposit_submit_button);
        withdrawDeposit_withdrawMoney_editText = (EditText) findViewById(R.id.withdrawDeposit_withdrawMoney_editText);
        withdrawDeposit_inputAccountName_editText = (EditText) findViewById(R.id.withdrawDeposit_inputAccountName_editText);
        withdrawDeposit_selectBank_textView = (TextView) findViewById(R.id.withdrawDeposit_selectBank_textView);
        withdrawDeposit_inputBankCardNumber_editText = (CardInputEditText) findViewById(R.id.withdrawDeposit_inputBankCardNumber_editText);
        withdrawDeposit_backKey_imageView = (ImageView) findViewById(R.id.withdrawDeposit_backKey_imageView);
        cash_withdrawal_max_txt = (TextView) findViewById(R.id.cash_withdrawal_max_txt);
        withdrawDeposit_backKey_imageView.setOnClickListener(this);
        withdrawDeposit_submit_button.setOnClickListener(this);
    }

    /**
     * If the Intent has no "blance" extra, the balance is 0.0, so any positive amount shows the
     * over-limit warning. The label is built as cash_withdrawal_max text + the double + money_txt
     * text; for example, a balance of 40 is shown as "40.0".
     */
    private void getData() {
        blance = getIntent().getDoubleExtra("blance", 0.0);
        cash_withdrawal_max_txt.setText(getResources().getString(R.string.cash_withdrawal_max) + blance + getResources().getString(R.string.money_txt));
    }

    private void editTextMonitor(){
        //监听输入银行卡,当输入的银行卡字数大于或等于6的时候,判断是否是该银行卡,是就显示该银行
        withdrawDeposit_inputBankCardNumber_editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The card number is read without its spaces, so the six-digit check counts only
                // the digits the user typed.
                int cardLength=withdrawDeposit_inputBankCardNumber_editText.getTextWithoutSpace().length();
                String cardNumber=withdrawDeposit_inputBankCardNumber_editText.getTextWithoutSpace().trim();
                // Below six digits the label is left as it is, so after deleting digits it still
                // shows the last bank name set, or the default text if none was set yet.
                // getNameOfBank is given the digit characters with an offset of 0.
                if (cardLength >= 6) {
                    //根据卡号判断所属银行
                    withdrawDeposit_selectBank_textView.setText(BankTools.getNameOfBank(cardNumber.toCharArray(),0));
                }
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //当最大的提现单位,超过您的余额时,文字变成红色
        withdrawDeposit_withdrawMoney_editText.addTextChangedListener(new TextWatcher() {
            // Runs before the edit, so it compares the text as it was before this keystroke;
            // onTextChanged below then repeats the same check on the new text.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (s.length() > 0 && !s.toString().equals(".")) {
                    double inMoney=Double.parseDouble(withdrawDeposit_withdrawMoney_editText.getText().toString());
                    if(inMoney > blance){
                        cash_withdrawal_max_txt.setText(getResources().getString(R.string.beyond));
                        cash_withdrawal_max_txt.setTextColor(getResources().getColor(R.color.red));
                    }else{
                        cash_withdrawal_max_txt.setText(getResources().getString(R.string.cash_withdrawal_max) + blance + getResources().getString(R.string.money_txt));
                        cash_withdrawal_max_txt.setTextColor(getResources().getColor(R.color.black));
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The guard keeps parseDouble from getting an empty string or a lone point;
                // clearing the field leaves the label as it was.
                if (s.length() > 0 && !s.toString().equals(".")) {
                    double inMoney=Double.parseDouble(withdrawDeposit_withdrawMoney_editText.getText().toString());
                    if(inMoney > blance){
                        cash_withdrawal_max_txt.setText(getResources().getString(R.string.beyond));
                        cash_withdrawal_max_txt.setTextColor(getResources().getColor(R.color.red));
                    }else{
                        cash_withdrawal_max_txt.setText(getResources().getString(R.string.cash_withdrawal_max) + blance + getResources().getString(R.string.money_txt));
                        cash_withdrawal_max_txt.setTextColor(getResources().getColor(R.color.black));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    @Override
    public void noNet() {

    }

    @Override
    public void haveNet() {

    }

    @Override
    public void onClick(View v) {
        // Only the back icon and the submit button have this listener, set in initView.
        switch (v.getId()) {
            case R.id.withdrawDeposit_backKey_imageView:
                finish();
                break;
            case R.id.withdrawDeposit_submit_button:
                withdrawDeposit();
                break;
        }
    }

    /**
     * Each failed check shows one toast and stops, so the user sees only the first problem. The
     * order is: amount present, amount at least 30, card entered, card valid per BankTools, bank
     * name recognised, account name passing Util.isChinese, and amount within balance.
     */
    private void withdrawDeposit() {
        userid = UserManager.getInstance().getPersonalInfo().getUserid();
        token = UserManager.getInstance().getPersonalInfo().getToken();
        //银行卡
        bankcard = withdrawDeposit_inputBankCardNumber_editText.getTextWithoutSpace();
        //银行名称
        bankname = withdrawDeposit_selectBank_textView.getText().toString().trim();
        //银行开户名
        accountname = withdrawDeposit_inputAccountName_editText.getText().toString();
        //提现金额
        String inputMoney = withdrawDeposit_withdrawMoney_editText.getText().toString();

        // Catches an empty field and a lone point before parseDouble, which would throw on either.
        if (inputMoney.equals("") || inputMoney.equals(".")) {
            Util.toToastAnimation(WithdrawDepositActivity.this, getResources().getString(R.string.input_amount), 1500);
        } else {
            money = Double.parseDouble(inputMoney);
            // The limit is inclusive: 30 passes and 29.99 is refused.
            if(money < 30){
                Util.toToastAnimation(WithdrawDepositActivity.this, "满30元方可提现", 1500);
            }else{
                // The two card checks end with return, while the later checks rely on if/else
                // nesting; either way nothing is sent.
                if (bankcard.equals("")) {
                    Util.toToastAnimation(WithdrawDepositActivity.this, getResources().getString(R.string.input_card), 1500);
                    return;
                } else {
                    if (!BankTools.checkBankCard(bankcard)) {
                        Util.toToastAnimation(WithdrawDepositActivity.this, getResources().getString(R.string.card_inconsistent), 1500);
                        return;
                    }
                }
                // While the bank label still shows the R.string.opening_bank text (a card too short
                // to name its bank), submission stops.
                if (bankname.equals(getResources().getString(R.string.opening_bank))) {
                    Util.toToastAnimation(WithdrawDepositActivity.this, getResources().getString(R.string.card_inconsistent), 1500);
                } else {
                    // An account name that fails Util.isChinese is refused with the
                    // account_name_hint message.
                    if (!Util.isChinese(accountname)) {
                        Util.toToastAnimation(WithdrawDepositActivity.this, getResources().getString(R.string.account_name_hint), 1500);
                    } else {
                        // Example: with a balance of 40, an amount of 50 gets the
                        // amount_discrepancy toast, and an amount of 40 is sent.
                        if (money > blance) {
                            Util.toToastAnimation(WithdrawDepositActivity.this, getResources().getString(R.string.amount_discrepancy), 1500);
                        } else {
                            // The amount goes to the server as the parsed double, and the bank
                            // name as the label text shown at submit time.
                            UserServiceImpl.getInstance().withdrawal(userid, token, bankcard, bankname, accountname, money, new Observer<BaseData>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                }

                                @Override
                                public void onNext(BaseData baseData) {
                                    // isDestroy comes from BaseActivity; the callbacks do nothing
                                    // once it is set, so they don't touch a closed screen.
                                    if (!isDestroy) {
                                        Util.toToastAnimation(WithdrawDepositActivity.this, getResources().getString(R.string.cash_dividends), 1500);
                                        //延时后关闭当前界面
                                        final Timer timer = new Timer();
                                        // The 1500 ms delay equals the toast duration. The task
                                        // finishes the activity and then cancels its own one-shot
                                        // Timer so the timer's thread ends.
                                        timer.schedule(new TimerTask() {
                                            @Override
                                            public void run() {
                                                finish();
                                                timer.cancel();
                                            }
                                        }, 1500);
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // Util.toastErr shows the failure and the screen stays open,
                                    // so the user can correct the input and submit again.
                                    if (!isDestroy) {
                                        Util.toastErr(WithdrawDepositActivity.this, e);
                                    }
                                }

                                @Override
                                public void onComplete() {
                                }
                            });
                        }
                    }
                }
            }
        }
    }
}
