/*
 * Shows the user's wallet balance and deposit and links to top-up, deposit payment, deposit refund
 * and a help page. requestWallet fetches the wallet, stores it in UserManager and keeps the
 * balance as a float. It then shows either the deposit-payment link or the refund link, depending
 * on whether the cash value is zero. It runs on create, on every restart and after a refund
 * response. A refund first needs confirmation in DepositRefundDialog; depositRefund then calls the
 * server, and on success it reloads the wallet so the view matches the new state.
 */
package ui.content;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import baseframe.core.BaseActivity;
import baseframe.core.custom.DepositRefundDialog;
import baseframe.core.custom.ProgressHUD;
import baseframe.manager.ActivityManager;
import baseframe.manager.UserManager;
import baseframe.net.interactor.UserServiceImpl;
import baseframe.tools.Util;

import com.kaopudian.spbike.R;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import ui.modes.BaseData;
import ui.modes.BaseDataObject;
import ui.modes.UserWallet;

public class MyWalletActivity extends BaseActivity implements View.OnClickListener {

    private TextView myWallet_deposit_textView;     // 保证金
    private TextView myWallet_balance_textView;     //余额
    private TextView depositSupplementTextView;    // 充值保证金
    private TextView detailTextView;               // 详情
    private Button rechargeButton;                 // 充值
    private ImageView backKeyImageView;            // 返回键
    private TextView myWallet_depositRefund_textView;
    /**
     * Holds the last balance parsed from the server. It stays 0 until the first response, and the
     * refund link checks it.
     */
    private float balance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mywallet_layout);
        // initView must come first, because initClick dereferences every view field and the wallet
        // callback writes to them.
        initView();
        initClick();
        initData();
    }

    private void initData() {
        requestWallet();
    }

    private void requestWallet() {
        // This progress dialog is dismissed in onNext or onError, and only while the activity is still alive.
        final ProgressHUD progressHUD = ProgressHUD.show(MyWalletActivity.this, getResources().getString(R.string.please_wait_txt), true, true, null);
        // Unlike MyTripActivity, the credentials come from the in-memory getPersonalInfo object.
        int userid = UserManager.getInstance().getPersonalInfo().getUserid();
        String token = UserManager.getInstance().getPersonalInfo().getToken();
        UserServiceImpl.getInstance().getUserWallet(userid, token, new Observer<BaseDataObject<UserWallet>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(BaseDataObject<UserWallet> userWalletBaseDataObject) {
                if (!isDestroy) {
                    // The wallet info is cached in UserManager before any view is updated.
                    UserManager.getInstance().setUserWalletBaseDataObjectInfo(userWalletBaseDataObject.getInfo());
                    // The balance string must parse as a float. For example "12.5" is shown as
                    // 12.5, and "10" is shown as 10.0, because float string concatenation always
                    // prints a decimal part.
                    balance = Float.parseFloat(userWalletBaseDataObject.getInfo().getBalance());
                    myWallet_balance_textView.setText(balance + "");
                    // The deposit text is the deposit label, then the raw cash string, then the
                    // money label.
                    myWallet_deposit_textView.setText(MyWalletActivity.this.getResources().getString(R.string.deposit_txt) + userWalletBaseDataObject.getInfo().getCash() + MyWalletActivity.this.getResources().getString(R.string.money_txt));
                    // Cash must be an integer string. A non-zero value such as "199" hides the
                    // deposit-payment link and shows refund, while "0" does the reverse.
                    if (Integer.parseInt(userWalletBaseDataObject.getInfo().getCash()) != 0) {
                        depositSupplementTextView.setVisibility(View.GONE);
                        myWallet_depositRefund_textView.setVisibility(View.VISIBLE);
                    } else {
                        depositSupplementTextView.setVisibility(View.VISIBLE);
                        myWallet_depositRefund_textView.setVisibility(View.GONE);
                    }

                    progressHUD.dismiss();
                }
            }

            @Override
            public void onError(Throwable e) {

                if (!isDestroy) {
                    progressHUD.dismiss();
                    Util.toastErr(MyWalletActivity.this, e);
                }
            }

            @Override
            public void onComplete() {

            }
        });

    }

    private void initClick() {
        backKeyImageView.setOnClickListener(this);
        depositSupplementTextView.setOnClickListener(this);
        rechargeButton.setOnClickListener(this);
        detailTextView.setOnClickListener(this);
        myWallet_depositRefund_textView.setOnClickListener(this);
    }

    private void initView() {
        backKeyImageView = (ImageView) findViewById(R.id.myWallet_backKey_imageView);
        rechargeButton = (Button) findViewById(R.id.myWallet_recharge_button);
        depositSupplementTextView = (TextView) findViewById(R.id.myWallet_depositSupplement_textView);
        detailTextView = (TextView) findViewById(R.id.myWallet_detail_textView);
        myWallet_deposit_textView = (TextView) findViewById(R.id.myWallet_deposit_textView);
        myWallet_balance_textView = (TextView) findViewById(R.id.myWallet_balance_textView);
        myWallet_depositRefund_textView = (TextView) findViewById(R.id.myWallet_depositRefund_textView);
    }

    @Override
    public void noNet() {
    }

    @Override
    public void haveNet() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.myWallet_recharge_button: //充值
                startActivity(new Intent(MyWalletActivity.this, RechargeActivity.class));
                break;
            case R.id.myWallet_depositRefund_textView:
                // A negative balance blocks the refund and shows a toast instead. A zero or
                // positive balance opens the confirmation dialog.
                if (balance < 0) {
                    Util.toToastAnimation(this, "您的押金为负，请先充值");
                } else {
                    DepositRefundDialog.Builder builder = new DepositRefundDialog.Builder(this);
                    builder.setMessage(getResources().getString(R.string.deposit_refund_dialog_message));
                    builder.setConfirmButton(getResources().getString(R.string.my_wallet_determine_txt), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The dialog is dismissed before the refund request starts, so the
                            // confirm button cannot stay on screen during the call.
                            dialog.dismiss();
                            depositRefund();
                        }
                    });
                    builder.setCancelButton(getResources().getString(R.string.deposit_refund_dialog_cancel_btn), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    builder.create().show();

                }

                break;
            case R.id.myWallet_depositSupplement_textView:  //充值保证金
                startActivity(new Intent(MyWalletActivity.this, DepositSupplementActivity.class));
                break;
            case R.id.myWallet_backKey_imageView:
                finish();
                break;
            case R.id.myWallet_detail_textView:
                // The help page opens through the same web-view action as the trip screen, with
                // its own relative pageUrl.
                Intent intentDetail = new Intent(ActivityManager.BASE_WEBVIEW_ACTIVITY);
                intentDetail.putExtra("pageUrl", "/structure.html");
                startActivity(intentDetail);
                break;
        }
    }

    /**
     * Shows no progress dialog. Success shows the server's retDesc as a toast and reloads the
     * wallet, while failure only shows the error as a toast.
     */
    private void depositRefund() {
        int userid = UserManager.getInstance().getPersonalInfo().getUserid();
        String token = UserManager.getInstance().getPersonalInfo().getToken();
        UserServiceImpl.getInstance().depositRefund(userid, 3, token, new Observer<BaseData>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(BaseData baseData) {
                if (!isDestroy) {
                    Util.toToastAnimation(MyWalletActivity.this, baseData.getRetDesc());
                    requestWallet();
                }
            }

            @Override
            public void onError(Throwable e) {
                if (!isDestroy) {
                    Util.toastErr(MyWalletActivity.this, e);
                }
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Reloads the wallet each time the screen comes back from being stopped, such as on return
     * from RechargeActivity or DepositSupplementActivity. Each reload shows a new progress dialog.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        requestWallet();
    }
}
