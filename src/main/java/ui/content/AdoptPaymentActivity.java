/*
 * Shows the claim amount passed in by the caller. On confirmation it asks the server for WeChat
 * prepay data for the bike number, turns that into a payment JSON with PayUtil and hands it to
 * WXPay. Every outcome is reported by a toast; only a successful payment closes the screen, and no
 * result is returned to the caller.
 */
package ui.content;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import baseframe.core.BaseActivity;
import baseframe.manager.UserManager;
import baseframe.net.interactor.UserServiceImpl;
import baseframe.tools.PayUtil;
import baseframe.tools.Util;

import com.kaopudian.spbike.R;
import com.kaopudian.spbike.wx_pay.WXPay;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import ui.modes.BaseDataObject;
import ui.modes.RechargeWXPrepayid;

/**
 * 认领支付
 */

public class AdoptPaymentActivity extends BaseActivity implements View.OnClickListener {
    private ImageView adoptPayment_backKey_imageView; //返回
    private TextView adoptPayment_cashNumber_textView; //认领金额
    private Button adoptPayment_sureAdopt_button; //确认认领
    private int userid;
    private String token;
    /**
     * Passed to PayCost as is; nothing in this activity changes it, so every claim request sends
     * 0.
     */
    private int payType = 0;
    private String claimBikenumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adopt_payment);
        // Session values come from the in-memory personal info and are sent with the PayCost
        // request.
        userid = UserManager.getInstance().getPersonalInfo().getUserid();
        token = UserManager.getInstance().getPersonalInfo().getToken();
        initView();
        // getData runs after initView because it writes into the amount text view.
        getData();
    }

    private void initView() {
        adoptPayment_backKey_imageView = (ImageView) findViewById(R.id.adoptPayment_backKey_imageView);
        adoptPayment_cashNumber_textView = (TextView) findViewById(R.id.adoptPayment_cashNumber_textView);
        adoptPayment_sureAdopt_button = (Button) findViewById(R.id.adoptPayment_sureAdopt_button);

        adoptPayment_backKey_imageView.setOnClickListener(this);
        adoptPayment_sureAdopt_button.setOnClickListener(this);
    }

    private void getData() {
        Intent intent = getIntent();
        // The double is appended as is, so 25.5 shows as "￥25.5" and 25 as "￥25.0"; a missing
        // extra shows "￥0.0".
        adoptPayment_cashNumber_textView.setText("￥" + intent.getDoubleExtra("claim_blance",0));
        // Null if the extra is absent; it is sent as the bike number to PayCost.
        claimBikenumber = intent.getStringExtra("claim_bikenumber");
    }

    @Override
    public void noNet() {

    }

    @Override
    public void haveNet() {

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.adoptPayment_backKey_imageView: //返回
                finish();
                break;
            case R.id.adoptPayment_sureAdopt_button: //确认认领
                confirmClaim();
                break;
        }
    }

    /**
     * 认领车辆
     */
    private void confirmClaim() {
        // PayCost answers with the prepay data. WXPay is initialised on each response before the
        // payment is launched.
        UserServiceImpl.getInstance().PayCost(userid,token,claimBikenumber,payType,new Observer<BaseDataObject<RechargeWXPrepayid>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(BaseDataObject<RechargeWXPrepayid> rechargeWXPrepayidBaseDataObject) {
                if(isDestroy)return;
                RechargeWXPrepayid wxPrepayid = rechargeWXPrepayidBaseDataObject.getInfo();
                StringBuilder json = PayUtil.getPayJson(wxPrepayid);
                String pay_param = json.toString();
                WXPay.init(getApplicationContext(), "YOUR_WECHAT_APP_ID");
                WXPay.getInstance().doPay(pay_param, new WXPay.WXPayResultCallBack() {
                    @Override
                    public void onSuccess() {
                        // On success a toast is shown and the activity closes.
                        Toast.makeText(getApplication(),getResources().getString(R.string.pay_success_txt),Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    @Override
                    public void onError(int error_code) {
                        // Only these three known codes produce a toast; any other error code shows
                        // nothing and the screen stays open.
                        switch (error_code) {
                            case WXPay.NO_OR_LOW_WX: //未安装微信或版本过低
                                Toast.makeText(getApplication(),getResources().getString(R.string.not_wechat_txt),Toast.LENGTH_SHORT).show();
                                break;
                            case WXPay.ERROR_PAY_PARAM: //支付参数错误
                                Toast.makeText(getApplication(),getResources().getString(R.string.parameter_error_txt),Toast.LENGTH_SHORT).show();
                                break;
                            case WXPay.ERROR_PAY: //支付失败
                                Toast.makeText(getApplication(),getResources().getString(R.string.pay_failure_txt),Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }

                    @Override
                    public void onCancel() {
                        // A cancelled payment shows the same failure text as a failed one and
                        // keeps the screen open.
                        Toast.makeText(getApplication(),getResources().getString(R.string.pay_failure_txt),Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                // Server errors are shown as a toast through Util.toastErr unless isDestroy is
                // already set.
                if(isDestroy)return;
                Util.toastErr(AdoptPaymentActivity.this,e);
            }

            @Override
            public void onComplete() {

            }
        });
    }

}
