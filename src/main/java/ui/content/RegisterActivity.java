/*
 * Signs a user in either by phone number plus an SMS code, or through a WEIXIN or QQ profile
 * fetched with UMShareAPI. A watcher on the phone field switches the code button between its
 * enabled and disabled look. onClick sends each tap to getVerifi, toRegister, bindPhoneNumber,
 * qqLogin or wxLogin, choosing between the last two register paths by the register button's
 * current label. A third-party sign-in sets loginType and posts the openid to thirdLogin; if that
 * account is not yet a member, the button is relabelled so the next tap binds a phone number
 * instead. Every successful path ends in saveUserInfo, and every network callback checks isDestroy
 * before touching views.
 */
package ui.content;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import baseframe.core.BaseActivity;
import baseframe.manager.ActivityManager;
import baseframe.manager.UserManager;
import baseframe.net.interactor.UserServiceImpl;
import baseframe.tools.Log;
import baseframe.tools.Util;

import com.kaopudian.spbike.R;
import com.liuhc.network.retrofit.set.ApiTypeAdapterFactory;
import com.liuhc.network.retrofit.set.IOtherPrompt;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import ui.modes.BaseDataObject;
import ui.modes.BikeInfo;
import ui.modes.UserLoginInfo;
import ui.modes.VerificationCode;

/**
 * 注册界面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener,IOtherPrompt {
    private ImageView register_cancel_imageView;                //取消按钮
    private TextView register_user_agreement;                   //用户协议
    private RelativeLayout register_wxlogin_btn;                //微信登录
    private RelativeLayout register_qqlogin_btn;                //QQ登录
    private LinearLayout register_third_layout;                 //第三方登录布局
    private EditText register_phoneNumber_editText;             //输入的手机号码
    private EditText register_verificationCode_editText;        //输入的验证码
    private CheckBox register_agreement_checkBox;               //同意使用协议CheckBox
    private Button clickRegisterButton;                         //注册按钮
    private Button registerVerificationCodeButton;              //获取验证码按钮

    /**
     * Counts down 60 s in 1 s ticks. It is created with the activity, so onDestroy can always
     * cancel it even if a code was never requested.
     */
    final MyCountDownTimer myCountDownTimer = new MyCountDownTimer(60000,1000); //倒计时60s，一次1s

    private InputMethodManager imm;
    private String phone;                                       //手机号
    private String code;                                        //验证码
    /**
     * Filled from the thirdLogin response and sent back by bindPhoneNumber. It stays null until a
     * third-party response arrives.
     */
    private String thirdid;                                     //用户绑定id

    /**
     * Set just before a third-party request and sent to both thirdLogin and thirdBindPhone.
     * loginSuccess only saves the user while this is null, so the phone path resets it first.
     */
    private String loginType = null;                            //登录类型，1：QQ、0：微信、null：手机号
    /**
     * Only loginSuccess assigns this. saveUserInfo returns it as the activity result only when it
     * is non-null.
     */
    private BikeInfo bikeInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS only exists from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        setContentView(R.layout.activity_register_layout);

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        initView();
        initClick();
        //设置异常拦截监听
        ApiTypeAdapterFactory.setIOtherPrompt(this);
    }

    @Override
    public void noNet() {

    }

    @Override
    public void haveNet() {

    }

    /**
     * 初始化点击事件
     */
    private void initClick() {
        clickRegisterButton.setOnClickListener(this);
        register_user_agreement.setOnClickListener(this);
        registerVerificationCodeButton.setOnClickListener(this);
        register_cancel_imageView.setOnClickListener(this);
        register_wxlogin_btn.setOnClickListener(this);
        register_qqlogin_btn.setOnClickListener(this);
    }

    /**
     * 初始化View
     */
    private void initView() {
        register_cancel_imageView = (ImageView)findViewById(R.id.register_cancel_imageView);
        register_user_agreement = (TextView)findViewById(R.id.register_user_agreement);
        register_wxlogin_btn = (RelativeLayout)findViewById(R.id.register_wxlogin_btn);
        register_qqlogin_btn = (RelativeLayout)findViewById(R.id.register_qqlogin_btn);
        register_phoneNumber_editText = (EditText)findViewById(R.id.register_phoneNumber_editText);
        register_verificationCode_editText = (EditText)findViewById(R.id.register_verificationCode_editText);
        register_agreement_checkBox = (CheckBox)findViewById(R.id.register_agreement_checkBox);
        register_third_layout = (LinearLayout)findViewById(R.id.register_third_layout);
        clickRegisterButton = (Button)findViewById(R.id.register_clickRegister_button);
        registerVerificationCodeButton = (Button)findViewById(R.id.register_verificationCode_button);

        // beforeTextChanged sees the old text and onTextChanged the new, so the button state left
        // after each keystroke comes from onTextChanged. Only a number passing Util.checkPhone
        // gets the enabled look.
        register_phoneNumber_editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                String phone = String.valueOf(s);
                if (phone != ""  && Util.checkPhone(phone)) {
                    setButtonClick(true);
                } else {
                    setButtonClick(false);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String phone = String.valueOf(s);
                if (phone != ""  && Util.checkPhone(phone)) {
                    setButtonClick(true);
                } else {
                    setButtonClick(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 是否可点击
     * @param isClick
     */
    private void setButtonClick(boolean isClick) {
        // Only clickability and look change here. While counting down, getVerifi has removed the
        // click listener, so a clickable button still does nothing until onFinish puts the
        // listener back.
        if (isClick) {
            registerVerificationCodeButton.setClickable(isClick);
            registerVerificationCodeButton.setTextColor(getResources().getColor(R.color.white));
            registerVerificationCodeButton.setBackgroundResource(R.drawable.get_verification_code_shape);        //更换背景
        } else {
            registerVerificationCodeButton.setClickable(isClick);
            registerVerificationCodeButton.setTextColor(getResources().getColor(R.color.vbtn_color));
            registerVerificationCodeButton.setBackgroundResource(R.drawable.register_verificationbutton_shape);   //更换背景
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_cancel_imageView:                //取消按钮
                finish();
                break;
            case R.id.register_verificationCode_button:         //获取验证码
                getVerifi();
                break;
            case R.id.register_user_agreement:                  //用户协议
                Intent intent = new Intent(ActivityManager.BASE_WEBVIEW_ACTIVITY);
                intent.putExtra("pageUrl", "/userAgreement.html");
                startActivity(intent);
                break;
            case R.id.register_clickRegister_button:            //注册按钮
                // The label decides the path. register_btn means phone sign-in, and loginType is
                // cleared so loginSuccess will save the user. bind_phonenumber_txt is only set by
                // thirdLogin when the third-party account still needs a phone bound.
                if (clickRegisterButton.getText().toString().equals(getResources().getString(R.string.register_btn))) {
                    loginType = null;
                    toRegister();
                } else if (clickRegisterButton.getText().toString().equals(getResources().getString(R.string.bind_phonenumber_txt))){
                    bindPhoneNumber();
                }

                break;
            case R.id.register_qqlogin_btn:                     //QQ登录按钮
                qqLogin();
                break;
            case R.id.register_wxlogin_btn:                     //微信登录按钮
                wxLogin();
                break;
        }
    }

    /**
     * QQ登录
     */
    private void qqLogin() {
        loginType = "1";
        // Index 1 of login_medias is QQ and index 0 is WEIXIN, so reordering that array would swap
        // the two buttons.
        UMShareAPI.get(RegisterActivity.this).getPlatformInfo(RegisterActivity.this, login_medias[1], authListener);
    }

    /**
     * 微信登录
     */
    private void wxLogin() {
        loginType = "0";
        UMShareAPI.get(RegisterActivity.this).getPlatformInfo(RegisterActivity.this ,login_medias[0] , authListener);
    }

    private SHARE_MEDIA[] login_medias = {
            SHARE_MEDIA.WEIXIN,
            SHARE_MEDIA.QQ
    };

    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            Log.d(TAG, "onStart: ");
        }


        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // The openid from the profile map goes to thirdLogin, which also sends the loginType
            // set by the button that started this request.
            thirdLogin(data.get("openid"));      //请求第三方接口
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // Failures are logged and also shown to the user as a toast of the exception text;
            // cancelling does nothing.
            Log.d(TAG, "onError: "+t.getMessage());
            Util.toToastAnimation(RegisterActivity.this, t.toString());
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
        }
    };

    /**
     * 更新提示
     * @param url   下载地址
     */
    @Override
    public void onNeedUpdata(final String url) {
        // The toast stays up for 5000 ms and the timer fires after the same 5000 ms. TimerTask
        // runs off the main thread, so the ACTION_VIEW intent for the given url is posted back
        // with runOnUiThread.
        Util.toToastAnimation(this, "当前版本已经不可用，即将跳转应用宝网页版下载新版本", 5000);
        Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    }

                });

            }
        };

        timer.schedule(timerTask,5000);
    }

    /**
     * 用户输入手机号和获取验证码
     */
    public void getVerifi() {
        String phonenumber = register_phoneNumber_editText.getText().toString();
        View v = getWindow().peekDecorView();
        // An empty field or a number that fails Util.checkPhone only shows a toast; nothing is
        // sent.
        if (phonenumber.equals("") || !Util.checkPhone(phonenumber)) {      //判断是否为正确的手机号码
            Util.toToastAnimation(this, getResources().getString(R.string.phonenumber_not_conformity_txt));
            return;
        } else {
            if (v != null) {
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); //关闭虚拟键盘
            }
            UserServiceImpl.getInstance().getVerificationCode(phonenumber, this, new Observer<VerificationCode>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(VerificationCode veri) {
                    if (!isDestroy) {
                        // On success the countdown starts and the click listener is removed, so
                        // further taps do nothing for 60 s. MyCountDownTimer.onFinish restores the
                        // listener.
                        myCountDownTimer.start();                                                       //启动倒计时
                        registerVerificationCodeButton.setOnClickListener(null);                       //设置按钮不可点击
                        registerVerificationCodeButton.setBackgroundResource(R.drawable.register_verificationbutton_shape);
                        //验证码以短信发到该手机，由用户输入，服务器校验
                        Util.toToastAnimation(RegisterActivity.this, getResources().getString(R.string.getcode_success_txt));
                    }
                }

                @Override
                public void onError(Throwable e) {
                    if (!isDestroy) {
                        Util.toastErr(RegisterActivity.this, e);
                    }
                }

                @Override
                public void onComplete() {

                }
            });
        }
    }

    /**
     * 点击注册按钮
     */
    private void toRegister() {
        String phonenumber = register_phoneNumber_editText.getText().toString();
        String verificationCode = register_verificationCode_editText.getText().toString();
        // registerJudge also copies the field text into phone and code, and shows its own toast
        // when it returns false.
        if (registerJudge()) {
            // Registering and signing in are the same server call, made with the phone number and
            // the SMS code.
            UserServiceImpl.getInstance().login(phonenumber, verificationCode, new Observer<BaseDataObject<UserLoginInfo>>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(BaseDataObject<UserLoginInfo> userLoginInfoBaseData) {
                    if (!isDestroy) {
                        loginSuccess(userLoginInfoBaseData);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    if (!isDestroy) {
                        Util.toastErr(RegisterActivity.this, e);
                    }
                }

                @Override
                public void onComplete() {

                }
            });
        }
    }

    /**
     * 注册判断
     */
    private boolean registerJudge() {
        // Checks run in a fixed order: agreement box, empty phone, empty code, then phone format.
        // Only the first failure is toasted; for example, an unticked box with an empty phone
        // shows only agreement_txt. Both empty-phone and bad-format cases reuse the same message.
        phone = register_phoneNumber_editText.getText().toString();
        code = register_verificationCode_editText.getText().toString();
        if (register_agreement_checkBox.isChecked()) {      //是否已同意协议
            if (!phone.equals("")) {                        //判断手机号是否为空
                if (!code.equals("")) {                     //判断验证码是否为空
                    if (Util.checkPhone(phone)) {           //判断手机号是否符合约定要求
                        return true;
                    } else {
                        Util.toToastAnimation(RegisterActivity.this, getResources().getString(R.string.phonenumber_not_conformity_txt));
                    }
                }else {
                    Util.toToastAnimation(RegisterActivity.this, getResources().getString(R.string.pleas_input_code_txt));
                }
            }else {
                Util.toToastAnimation(RegisterActivity.this, getResources().getString(R.string.phonenumber_not_conformity_txt));
            }
        } else {
            Util.toToastAnimation(RegisterActivity.this, getResources().getString(R.string.agree_user_agreement_txt));
        }
        return false;
    }

    /**
     * 登录成功后的处理
     * @param userLoginInfoBaseData
     */
    private void loginSuccess(BaseDataObject<UserLoginInfo> userLoginInfoBaseData) {
        // Only the phone path reaches this with a null loginType. The third-party paths call
        // saveUserInfo directly, so bikeInfo stays as it was for them.
        if (loginType == null) {
            if (userLoginInfoBaseData.getBikeInfo() != null) {
                bikeInfo = userLoginInfoBaseData.getBikeInfo();
            }
            saveUserInfo(userLoginInfoBaseData);
        }
    }

    private void saveUserInfo(BaseDataObject<UserLoginInfo> userLoginInfoBaseData) {
        UserLoginInfo userLoginInfo = userLoginInfoBaseData.getInfo();
        //把用户信息保存
        UserManager.getInstance().setUserLoginInfo(userLoginInfo);
        //保存userId或者token到本地
        UserManager.getInstance().saveLocationUserIdOrToken(this, userLoginInfo.getUserid(), userLoginInfo.getToken());
        // A cash value of 0 opens PayDepositActivity and finishes without setting a result. Any
        // other value finishes here; RESULT_OK with bikeInfo and usetype is set only when bikeInfo
        // is known.
        if(userLoginInfo.getCash() == 0) {                      //如果没有支付押金
            //前往缴纳押金界面
            startActivity(new Intent(this, PayDepositActivity.class));
            finish();
        } else {                                                //已支付押金或者购买了套餐
          if (bikeInfo != null) {                               //有车辆信息
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putParcelable("bikeInfo", bikeInfo);
                bundle.putInt("usetype",userLoginInfo.getUsetype());
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
            }
            finish();
        }
    }

    /**
     * 第三方登录后，绑定手机号
     */
    private void bindPhoneNumber() {
        // Sends the phone and code that registerJudge just stored, along with thirdid and
        // loginType left by the earlier thirdLogin call.
        if (registerJudge()) {
            UserServiceImpl.getInstance().thirdBindPhone(phone, code, thirdid, loginType, new Observer<BaseDataObject<UserLoginInfo>>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(BaseDataObject<UserLoginInfo> userLoginInfoBaseData) {
                    if (!isDestroy) {
                        saveUserInfo(userLoginInfoBaseData);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    if (!isDestroy) {
                        Util.toastErr(RegisterActivity.this, e);
                    }
                }

                @Override
                public void onComplete() {

                }
            });
        }
    }

    /**
     * 第三方登录
     * @param openid
     */
    private void thirdLogin(String openid) {
        // The third argument is always the fixed value "0".
        UserServiceImpl.getInstance().thirdLogin(openid, loginType,"0", new Observer<BaseDataObject<UserLoginInfo>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseDataObject<UserLoginInfo> userLoginInfoBaseData) {
                if (!isDestroy) {
                    thirdid = userLoginInfoBaseData.getThirdid();
                    // Any other retCode hides the third-party layout, so loginType can no longer
                    // change. It also relabels the register button so the next tap on it goes to
                    // bindPhoneNumber.
                    if(userLoginInfoBaseData.getRetCode() == 1) {     //已是会员时
                        saveUserInfo(userLoginInfoBaseData);          //登录成功
                    } else {
                        register_third_layout.setVisibility(View.GONE);
                        clickRegisterButton.setText(getResources().getString(R.string.bind_phonenumber_txt));
                        Util.toToastAnimation(RegisterActivity.this, getResources().getString(R.string.please_bindphone_txt));
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                if (!isDestroy) {
                    Util.toastErr(RegisterActivity.this, e);
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results must be forwarded to UMShareAPI so its third-party authorization can finish and
        // call authListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Cancelling before super stops ticks from updating the button after the activity is gone.
        myCountDownTimer.cancel();      //离开界面时停止倒计时
        super.onDestroy();
    }

    /**
     * 自定义倒计时
     */
    private class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The disabled look is re-applied every tick, which overrides the watcher if the phone
            // text changes mid-countdown. Seconds come from integer division; for example, 42500
            // ms left shows "(42s)" after the resend_txt label.
            setButtonClick(false);
            registerVerificationCodeButton.setText(getResources().getString(R.string.resend_txt) +"("+millisUntilFinished / 1000+"s)");
        }

        @Override
        public void onFinish() {
            // The label, the listener and the enabled look are restored whatever the phone field
            // now holds.
            registerVerificationCodeButton.setText(getResources().getString(R.string.changephonenumber_code_button));
            //倒计时结束后恢复点击事件
            registerVerificationCodeButton.setOnClickListener(RegisterActivity.this);
            setButtonClick(true);
        }
    }
}
