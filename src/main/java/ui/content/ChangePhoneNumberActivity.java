/*
 * Lets the signed-in user change the account's phone number in two steps. First, a valid new
 * number requests an SMS code through UserServiceImpl.getVerificationCode. Then the confirm button
 * sends that number and the typed code, together with the stored userid and token, through
 * updatePersonInfo. One MyClickListener class routes all three taps by view id. A single 60-second
 * MyCountDownTimer locks the code button while it counts down. Network callbacks check isDestroy
 * before touching the UI, and onDestroy cancels the timer.
 */
package ui.content;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import baseframe.core.BaseActivity;
import baseframe.manager.UserManager;
import baseframe.net.interactor.UserServiceImpl;
import baseframe.tools.Util;

import com.kaopudian.spbike.R;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import ui.modes.BaseData;
import ui.modes.VerificationCode;

public class ChangePhoneNumberActivity extends BaseActivity {

    private EditText changephonenumber_newnumber_edt;
    private EditText changephonenumber_code_edt;
    private Button changephonenumber_code_button;
    private Button chengephonenumber_confirm_button;
    private ImageView chengephonenumber_backKey_imageView;

    /**
     * One timer is made with the activity and reused for every request: 60000 ms in total with a
     * tick every 1000 ms.
     */
    final MyCountDownTimer myCountDownTimer = new MyCountDownTimer(60000, 1000);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changephonenumber_layout);
        // initView must run first, because initClick dereferences the view fields that initView
        // fills.
        initView();
        initClick();
    }

    @Override
    public void noNet() {

    }

    @Override
    public void haveNet() {

    }

    /**
     * Each view gets its own MyClickListener instance, but the instances hold no state, so only
     * the view id passed to onClick decides the action.
     */
    private void initClick(){
        changephonenumber_code_button.setOnClickListener(new MyClickListener());
        chengephonenumber_confirm_button.setOnClickListener(new MyClickListener());
        chengephonenumber_backKey_imageView.setOnClickListener(new MyClickListener());
    }

    private void initView(){
        chengephonenumber_backKey_imageView = (ImageView)findViewById(R.id.chengephonenumber_backKey_imageView);
        changephonenumber_newnumber_edt = (EditText)findViewById(R.id.changephonenumber_newnumber_edt);
        changephonenumber_code_edt = (EditText)findViewById(R.id.changephonenumber_code_edt);
        changephonenumber_code_button = (Button)findViewById(R.id.changephonenumber_code_button);
        chengephonenumber_confirm_button = (Button)findViewById(R.id.chengephonenumber_confirm_button);
    }

    private class MyClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.changephonenumber_code_button:
                    String newPhoneNumber = changephonenumber_newnumber_edt.getText().toString();
                    // The timer starts and the code is requested only when Util.checkPhone accepts
                    // the text; otherwise the tap does nothing and shows no message.
                    if (Util.checkPhone(newPhoneNumber)){
                        // The countdown starts before the request is sent and nothing stops it on
                        // error, so the button stays locked for the full minute either way.
                        myCountDownTimer.start();
                        getCode(newPhoneNumber);
                    }
                    break;
                case R.id.chengephonenumber_confirm_button:
                    changePhoneNumber();
                    break;
                case R.id.chengephonenumber_backKey_imageView:
                    finish();
                break;
            }
        }
    }

    /**
     * Reads the userid, the token and both text fields fresh on every tap. The code itself is not
     * checked here, so an empty code is still sent. Only the phone number and code arguments of
     * updatePersonInfo are filled; the other text arguments are empty strings.
     */
    private void changePhoneNumber(){
        int userid = UserManager.getInstance().getPersonalInfo().getUserid();
        String token = UserManager.getInstance().getPersonalInfo().getToken();
        String code = changephonenumber_code_edt.getText().toString();
        String newPhoneNumber = changephonenumber_newnumber_edt.getText().toString();
        // Both the non-empty test and Util.checkPhone must pass; otherwise the mismatch toast is
        // shown and no request is made.
        if (!newPhoneNumber.equals("") && Util.checkPhone(newPhoneNumber)){
            UserServiceImpl.getInstance().updatePersonInfo(userid, "", newPhoneNumber, code, "", "", token, new Observer<BaseData>() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onNext(BaseData baseData) {
                    // The response can arrive after the screen is gone, so the toast and
                    // navigation run only while isDestroy is false.
                    if (!isDestroy) {
                        Util.toToastAnimation(ChangePhoneNumberActivity.this, baseData.getRetDesc());
                        Intent intent = new Intent(ChangePhoneNumberActivity.this, PersonalInformationActivity.class);
                        // With FLAG_ACTIVITY_CLEAR_TOP, an existing PersonalInformationActivity in
                        // the task is brought forward, and the activities above it, this one
                        // included, are finished.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    if (!isDestroy) {
                        Util.toastErr(ChangePhoneNumberActivity.this, e);
                    }
                }

                @Override
                public void onComplete() {

                }
            });
        } else {
            Util.toToastAnimation(ChangePhoneNumberActivity.this, getResources().getString(R.string.phonenumber_not_conformity_txt));
        }
    }

    /**
     * Passes the activity itself as the second argument. Only failures reach the user, as a toast
     * through Util.toastErr.
     */
    private void getCode(final String phoneNumber){
        UserServiceImpl.getInstance().getVerificationCode(phoneNumber, this, new Observer<VerificationCode>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(VerificationCode verificationCode) {
                //验证码以短信发到新手机号，由用户输入，服务器校验
            }

            @Override
            public void onError(Throwable e) {
                if (!isDestroy) {
                    Util.toastErr(ChangePhoneNumberActivity.this, e);
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * The cancel comes before super.onDestroy, so no later tick writes text to a button on a
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        myCountDownTimer.cancel();      //离开界面时停止倒计时
        super.onDestroy();
    }

    /**
     * Drives the code button's label and clickability. Each tick makes the button unclickable and
     * shows the whole seconds left; for example, 45300 ms left gives 45300 / 1000 = 45, shown as
     * "(45s)". onFinish restores the plain label and makes the button clickable again.
     */
    private class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Clickability is set on every tick rather than once at start, so the button stays
            // locked for the whole countdown.
            changephonenumber_code_button.setClickable(false);
            changephonenumber_code_button.setText(getString(R.string.changephonenumber_code_button) + "(" + millisUntilFinished / 1000 + "s)");
        }

        @Override
        public void onFinish() {
            changephonenumber_code_button.setText(R.string.changephonenumber_code_button);
            changephonenumber_code_button.setClickable(true);
        }
    }
}
