/*
 * Fetches the deposit amount from the server, shows it, lets the user choose a payment method and
 * pays the deposit through the WXPay wrapper. onCreate binds the views, requests the deposit list
 * and then wires the click handlers. The fetched list, the session token and the user id are kept
 * in fields that the recharge path reads later. After a successful payment the personal info is
 * fetched again and stored in UserManager. A user whose authentication is 0 sees the register
 * animation and is then sent to AuthenticationNameActivity; any other user just leaves this
 * screen.
 */
package ui.content;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import baseframe.core.BaseActivity;
import baseframe.core.custom.ProgressHUD;
import baseframe.manager.ActivityManager;
import baseframe.manager.UserManager;
import baseframe.net.interactor.UserServiceImpl;
import baseframe.tools.Log;
import baseframe.tools.Util;

import com.bumptech.glide.Glide;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.kaopudian.spbike.R;
import com.kaopudian.spbike.wx_pay.WXPay;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import ui.modes.BaseDataObject;
import ui.modes.DepositBalance;
import ui.modes.PersonalInfo;
import ui.modes.RechargeWXPrepayid;

public class PayDepositActivity extends BaseActivity implements View.OnClickListener{

    private Button reChargeButton;

    private ImageView backKeyImageView;
    private LinearLayout selectMoneyOneLinearLayout;

    private RelativeLayout selectWeChatPayRelativeLayout;
    private RelativeLayout selectAliPayRelativeLayout;
    private ImageView selectWeChatImageView;
    private ImageView selectAliPayImageView;
    private ImageView payDepositGifImageViw;

    private LinearLayout perfectinformation_explain_linearLayout;

    /**
     * Total playback time of the register GIF in milliseconds, the sum of the GifDecoder frame
     * delays. It is the timer delay before leaving the screen and is reset to 0 only when the
     * timer task runs.
     */
    private int  duration = 0;
    /**
     * Index into deposits of the option being paid for; only clickOne sets it, and always to 0.
     */
    private int position = 0;
    /**
     * Payment-method flags that onClick keeps mutually exclusive. WeChat starts selected, so
     * recharge works without tapping a method row first.
     */
    private boolean isWeChar = true;
    private boolean isAlipay;
    private boolean isStripe = false;

    /**
     * Options returned by getDeposit. Null until that response arrives, so a recharge tap before
     * then returns early in goWeCharRecharge.
     */
    private ArrayList<DepositBalance> deposits;
    /**
     * Read from UserManager in requestDeposit and reused by getPrepayid and getPersonalInfo.
     */
    private String token;
    private int userid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paydeposit_layout);
        // initView must run before initClick, because initClick registers listeners on the views
        // that initView looks up. requestDeposit only touches a view once its response arrives.
        initView();
        requestDeposit();
        initClick();

    }

    @Override
    public void noNet() {

    }

    @Override
    public void haveNet() {

    }

    private void initClick() {
        perfectinformation_explain_linearLayout = (LinearLayout)findViewById(R.id.perfectinformation_explain_linearLayout );
        selectMoneyOneLinearLayout.setOnClickListener(this);
        selectWeChatPayRelativeLayout.setOnClickListener(this);
        selectAliPayRelativeLayout.setOnClickListener(this);
        reChargeButton.setOnClickListener(this);
        backKeyImageView.setOnClickListener(this);
    }

    private void initView() {
        perfectinformation_explain_linearLayout = (LinearLayout)findViewById(R.id.perfectinformation_explain_linearLayout );
        perfectinformation_explain_linearLayout.setOnClickListener(this);
        backKeyImageView = (ImageView)findViewById(R.id.perfectinformation_backKey_imageView);
        reChargeButton = (Button)findViewById(R.id.perfectinformation_recharge_button);
        payDepositGifImageViw = (ImageView)findViewById(R.id.perfectinformation_payDepositGif_imageViw);
        selectMoneyOneLinearLayout = (LinearLayout)findViewById(R.id.perfectinformation_replace_selectMoneyOne_linearLayout);
        selectWeChatPayRelativeLayout = (RelativeLayout)findViewById(R.id.perfectinformation_weChatPay_relativeLayout);
        selectAliPayRelativeLayout = (RelativeLayout)findViewById(R.id.perfectinformation_aliPay_relativeLayout);
        selectWeChatImageView = (ImageView)findViewById(R.id.perfectinformation_weChatPaySelect_imageView);
        selectAliPayImageView = (ImageView)findViewById(R.id.perfectinformation_aliPaySelect_imageView);
    }


    private void requestDeposit() {
        // The HUD is shown before the request. It is dismissed in onNext and onError, except when
        // the activity is already destroyed, in which case both callbacks return first.
        final ProgressHUD progressHUD = ProgressHUD.show(this, getResources().getString(R.string.please_wait_txt), true ,true, null);

        userid = UserManager.getInstance().getLocationUserId(this);
        token = UserManager.getInstance().getLocationToken(this);
        UserServiceImpl.getInstance().getDeposit(userid, token, new Observer<BaseDataObject<ArrayList<DepositBalance>>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseDataObject<ArrayList<DepositBalance>> depositBalanceBaseDataObject) {
                if (isDestroy) return;
                deposits = depositBalanceBaseDataObject.getInfo();
                // Only the first option's amount is shown. position stays 0, so the same entry is
                // the one paid for. An empty list shows none (recharge then does nothing).
                if (deposits != null && deposits.size() > 0) setDepositShow(deposits.get(0).getMoney());
                progressHUD.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                Log.d("onError", ":------------------- ");
                if (isDestroy) return;
                progressHUD.dismiss();
                Util.toastErr(PayDepositActivity.this, e);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void setDepositShow(String oneMoney) {
        ((TextView)selectMoneyOneLinearLayout.getChildAt(0)).setText("￥"+oneMoney);
    }


    @Override
    public void onClick(View v) {
        // Views are dispatched by id. Each method row updates both flags and both check icons
        // together, so exactly one method appears selected.
        switch (v.getId()) {
            case R.id.perfectinformation_backKey_imageView:
                finish();
                break;
            case R.id.perfectinformation_replace_selectMoneyOne_linearLayout:
                clickOne();
                break;
            case R.id.perfectinformation_weChatPay_relativeLayout:
                isWeChar = true;
                isAlipay = false;
                selectWeChatImageView.setImageResource(R.mipmap.yuankaung_highlight);
                selectAliPayImageView.setImageResource(R.mipmap.yuankuang);
                break;
            case R.id.perfectinformation_aliPay_relativeLayout:
                isAlipay = true;
                isWeChar = false;
                selectWeChatImageView.setImageResource(R.mipmap.yuankuang);
                selectAliPayImageView.setImageResource(R.mipmap.yuankaung_highlight);
                break;
            case R.id.perfectinformation_recharge_button:
                // If neither flag is set, nothing happens. Both branches pass the same position
                // index.
                if (isWeChar) {
                    goWeCharRecharge(position);
                }else if (isAlipay) {
                    goAlipayRecharge(position);
                }
                break;
            case R.id.perfectinformation_explain_linearLayout:
                // Opens the activity registered under BASE_WEBVIEW_ACTIVITY and passes a relative
                // page path in the pageUrl extra.
                Intent intent = new Intent(ActivityManager.BASE_WEBVIEW_ACTIVITY);
                intent.putExtra("pageUrl", "/depositInstructions.html");
                startActivity(intent);
                break;
        }
    }

    private void clickOne() {
        // Tapping the single displayed amount selects index 0, the same entry that setDepositShow
        // displayed.
        position = 0;
    }

    private void clickTwo() {

    }

    //微信支付
    private void goWeCharRecharge(int position) {
        // Here userid comes from the login info rather than local storage, while token is still
        // the value read in requestDeposit. The empty check below stops the payment when no
        // options were loaded.
        userid = UserManager.getInstance().getUserLoginInfo().getUserid();
        if (deposits == null || deposits.size() == 0) return;
        // The option's type string must hold an integer, or parseInt throws NumberFormatException.
        int type = Integer.parseInt(deposits.get(position).getType());
        int style = 3;
        UserServiceImpl.getInstance().getPrepayid(userid, token, type, style, new Observer<BaseDataObject<RechargeWXPrepayid>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseDataObject<RechargeWXPrepayid> prepayidBaseDataObject) {
                RechargeWXPrepayid prepayid = prepayidBaseDataObject.getInfo();
                // A null info object starts no payment and shows no message.
                if (null != prepayid) {
                    String wx_appid = "YOUR_WX_APP_ID";
                    // The JSON is built by string concatenation. Every value, timestamp included,
                    // is written as a quoted string, and package is fixed to Sign=WXPay.
                    String pay_param = "{" +
                            "\"appid\":" + "\"" + prepayid.getAppid() + "\"," +
                            "\"partnerid\":" + "\"" + prepayid.getPartnerid() + "\"," +
                            "\"prepayid\":" + "\"" + prepayid.getPrepayid() + "\"," +
                            "\"package\":" + "\"Sign=WXPay\"," +
                            "\"noncestr\":" + "\"" + prepayid.getNoncestr() + "\"," +
                            "\"timestamp\":" + "\"" + prepayid.getTimestamp() + "\"," +
                            "\"sign\":" + "\"" + prepayid.getSign() + "\"" +
                            "}";
                    // WXPay is initialised with the application context before each payment, and
                    // then doPay runs with this request's parameters.
                    WXPay.init(getApplicationContext(), wx_appid);
                    WXPay.getInstance().doPay(pay_param, new WXPay.WXPayResultCallBack() {
                        @Override
                        public void onSuccess() {
                            Toast.makeText(getApplication(),getResources().getString(R.string.pay_success_txt),Toast.LENGTH_SHORT).show();
                            // The personal info fetched after payment decides where the user goes
                            // next.
                            requestPersonalInfo();
                        }

                        @Override
                        public void onError(int error_code) {
                            // Only these three codes show a message; any other error code is
                            // silent. Cancelling shows the same failure text as ERROR_PAY.
                            switch (error_code) {
                                case WXPay.NO_OR_LOW_WX:
                                    Toast.makeText(getApplication(),getResources().getString(R.string.not_wechat_txt),Toast.LENGTH_SHORT).show();
                                    break;
                                case WXPay.ERROR_PAY_PARAM:
                                    Toast.makeText(getApplication(),getResources().getString(R.string.parameter_error_txt),Toast.LENGTH_SHORT).show();
                                    break;
                                case WXPay.ERROR_PAY:
                                    Toast.makeText(getApplication(),getResources().getString(R.string.pay_failure_txt),Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        }

                        @Override
                        public void onCancel() {
                            Toast.makeText(getApplication(),getResources().getString(R.string.pay_failure_txt),Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            @Override
            public void onError(Throwable e) {
                Util.toastErr(PayDepositActivity.this, e);
            }

            @Override
            public void onComplete() {

            }
        });

    }

    private void requestPersonalInfo() {
        // Reuses the userid and token fields, so it depends on a recharge having run first.
        UserServiceImpl.getInstance().getPersonalInfo(userid, token, new Observer<BaseDataObject<PersonalInfo>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseDataObject<PersonalInfo> personalInfoBaseData) {
                PersonalInfo personalInfo = personalInfoBaseData.getInfo();
                // The fresh info is stored in UserManager before routing, so later screens read
                // the updated state.
                UserManager.getInstance().setPersonalInfo(personalInfo);
                // An authentication value of 0 plays the register animation and then opens the
                // real-name page; any other value just closes this screen.
                if (personalInfo.getAuthentication() == 0) {
                    goActivity();
                }else {
                    finish();
                }
            }

            @Override
            public void onError(Throwable e) {
                Log.d(TAG, "onError: -----" + e);
                if (isDestroy) return;
                Util.toastErr(PayDepositActivity.this, e);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void goActivity() {
        // Loads the register drawable into the GIF view. GlideDrawableImageViewTarget with a max
        // loop count of 1 plays it once. Returning false from both listener methods lets Glide
        // still set the result on the target.
        Glide.with(this)
                .load(R.drawable.register)
                .listener(new RequestListener<Integer, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, Integer model, Target<GlideDrawable> target, boolean isFirstResource) {

                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, Integer model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // The cast assumes the drawable decodes as a GIF; a static image would
                        // throw ClassCastException here.
                        GifDrawable drawable = (GifDrawable) resource;
                        GifDecoder decoder = drawable.getDecoder();
                        // Adds up every frame delay, so the redirect waits for one full loop. For
                        // example, 20 frames of 50 ms give duration = 1000 and a 1000 ms delay.
                        for (int i = 0; i < drawable.getFrameCount(); i++){
                            duration = duration + decoder.getDelay(i);
                        }
                        // A Timer runs its task on its own thread, so startActivity and finish are
                        // called from that thread. timer.cancel ends the thread after the single
                        // run.
                        Timer   timer = new Timer();
                        TimerTask timerTask = new TimerTask() {
                            // The intent is built when the task is created, not when it runs.
                            Intent intent = new Intent(PayDepositActivity.this, AuthenticationNameActivity.class);
                            @Override
                            public void run() {
                                startActivity(intent);
                                duration = 0;
                                finish();
                                timer.cancel();
                            }
                        };
                        timer.schedule(timerTask, duration);
                        return false;
                    }
                })
                .into(new GlideDrawableImageViewTarget(payDepositGifImageViw, 1));

    }

    private void goAlipayRecharge(int position) {
    }

    //充值成功
    private void rechargeSuccess() {
        // Runs the same sequence as goActivity: the register GIF plays once, the summed frame
        // delays are waited out, then AuthenticationNameActivity opens and this screen closes.
        Glide.with(this)
                .load(R.drawable.register)
                .listener(new RequestListener<Integer, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, Integer model, Target<GlideDrawable> target, boolean isFirstResource) {

                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, Integer model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        GifDrawable drawable = (GifDrawable) resource;
                        GifDecoder decoder = drawable.getDecoder();
                        for (int i = 0; i < drawable.getFrameCount(); i++){
                            duration = duration + decoder.getDelay(i);
                        }
                        Timer   timer = new Timer();
                        TimerTask timerTask = new TimerTask() {
                            Intent intent = new Intent(PayDepositActivity.this, AuthenticationNameActivity.class);
                            @Override
                            public void run() {
                                startActivity(intent);
                                duration = 0;
                                finish();
                                timer.cancel();
                            }
                        };
                        timer.schedule(timerTask, duration);
                        return false;
                    }
                })
                .into(new GlideDrawableImageViewTarget(payDepositGifImageViw, 1));
    }


}
