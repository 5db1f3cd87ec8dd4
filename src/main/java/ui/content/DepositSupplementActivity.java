/*
 * Lets the user choose one of two deposit amounts and pay it through WeChat. onCreate binds the
 * views, then initCash fetches the deposit list; once two entries arrive, setView fills both
 * amount boxes and an explanation that depends on whether the wallet's cash equals option one,
 * option two or neither. Clicks set moneyType and payMode; the recharge button pays at once when
 * cash is "0" or, after a confirmation dialog, calls depositRefund and pays when it succeeds. A
 * successful payment reloads the personal info into UserManager and closes the screen, and
 * onRestart fetches the deposit list again.
 */
package ui.content;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import baseframe.core.BaseActivity;
import baseframe.core.custom.DepositRefundDialog;
import baseframe.core.custom.ProgressHUD;
import baseframe.manager.UserManager;
import baseframe.net.interactor.UserServiceImpl;
import baseframe.tools.Util;

import com.kaopudian.spbike.R;
import com.kaopudian.spbike.wx_pay.WXPay;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

import ui.modes.BaseData;
import ui.modes.BaseDataObject;
import ui.modes.DepositBalance;
import ui.modes.PersonalInfo;
import ui.modes.RechargeWXPrepayid;

/**
 *
 * 押金补充界面
 *
 */
public class DepositSupplementActivity extends BaseActivity implements View.OnClickListener{

	private ImageView backKeyImageView;
	private Button depositSupplement_reCharge_button;
	private TextView  explainTitleTextView , explainTextView;
	private RelativeLayout selectWeChatPayRelativeLayout , selectAliPayRelativeLayout ;
	private ImageView  selectWeChatImageView,selectAliPayImageView;
	/**
	 * Stays 0 until the Alipay row is tapped, so WeChat is the selected channel when the screen
	 * opens.
	 */
	private int payMode ; //  0 微信支付 , 1 支付宝支付
	/**
	 * Picks which entry of deposits is paid: 0 for the first, 1 for the second; onClick assigns
	 * only these two values.
	 */
	private int moneyType = 0 ; //  0  money1 金额支付 , 1 money2 金额支付
	private LinearLayout depositSupplement_replace_selectMoneyOne_linearLayout ; //  参考押金的金额1
	private LinearLayout depositSupplement_replace_selectMoneyTwo_linearLayout ; //  参考押金的金额2
	private TextView depositSupplement_explain_textView ; // 支付文本框
	private String money1   ; //  押金选项1的金额
	private String money2  ; //  押金选项2的金额
	/**
	 * Stays null until setView runs, and the recharge button checks it to tell whether the deposit
	 * list has loaded.
	 */
	private  String cash ;  // 钱包中的押金金额
	/**
	 * Numeric forms of money1 and money2, used to compute the difference shown when cash matches
	 * option one.
	 */
	private double intMoney1, intMoney2 ; 
	/**
	 * Instance initializers run before onCreate, so the user id and token are captured from
	 * UserManager when the activity object is built; requestPersonalInfo, depositRefund and
	 * goWeCharRecharge use these copies.
	 */
	final int  userid =  UserManager.getInstance().getPersonalInfo().getUserid();
	final String  token =  UserManager.getInstance().getPersonalInfo().getToken();
    /**
     * Server list of deposit options; index 0 backs option one and index 1 option two.
     */
    private ArrayList<DepositBalance> deposits ; 
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_depositsupplement_layout);
		// initView must run first: initCash's answer calls setView and initClick registers
		// listeners, both on views found there.
		initView();
		initCash() ;
		initClick();
		
	}


	/**
	 * Fills the two amount labels, the first child of each option box, and picks the explanation
	 * text by matching the wallet cash against the two amounts.
	 */
	private void setView() {
		((TextView) depositSupplement_replace_selectMoneyOne_linearLayout.getChildAt(0)).setText("¥"+ money1);
		((TextView) depositSupplement_replace_selectMoneyTwo_linearLayout.getChildAt(0)).setText("¥"+ money2);
		// String.valueOf turns the wallet value into text, and the checks below compare text, not
		// numbers.
		cash = String.valueOf(UserManager.getInstance().getUserWalletBaseDataObjectInfo().getCash());
		// Double.parseDouble throws NumberFormatException if a server amount is not a number.
		intMoney1 = Double.parseDouble(money1); 
		intMoney2 = Double.parseDouble(money2); 
		if (cash.equals(money1)) {
			String depositSupplementTxt1 = getResources().getString(R.string.paydeposit1_txt);
			// Example: money1 "99", money2 "199", cash "99" gives the arguments "99" and "100.0",
			// since the difference is a double printed by String.valueOf.
			depositSupplement_explain_textView.setText(String.format(depositSupplementTxt1, cash,String.valueOf(intMoney2 - intMoney1)));
		} else if (cash.equals(money2)) {
			String depositSupplementTxt2 = getResources().getString(R.string.paydeposit2_txt);
			// Cash equals option two, so the text receives only the cash amount.
			depositSupplement_explain_textView.setText(String.format(depositSupplementTxt2, cash));
		} else {
			String depositSupplementTxtNo = getResources().getString(R.string.paydepositno_txt);
			// Neither matches, so the text lists both option amounts instead of the cash.
			depositSupplement_explain_textView.setText(String.format(depositSupplementTxtNo, money1, money2));
		}
	}
	/**
	 * Shows a progress HUD and asks the service for the deposit options; called from onCreate and
	 * again from onRestart.
	 */
	private  void initCash(){
	  // The HUD is dismissed once the request answers (after a successful one has filled the view).
	  final ProgressHUD progressHUD = ProgressHUD.show(this,getResources().getString(R.string.please_wait_txt), true, true,null);
       // Reads the id and token anew from UserManager on each call rather than using the fields
       // captured at construction.
       final int userid = UserManager.getInstance().getPersonalInfo().getUserid();
	   final  String token = UserManager.getInstance().getPersonalInfo().getToken();
	   UserServiceImpl.getInstance().getDeposit(userid, token,new Observer<BaseDataObject<ArrayList<DepositBalance>>>() {
					@Override
					public void onSubscribe(Disposable d) {

					}

					@Override
					public void onNext(BaseDataObject<ArrayList<DepositBalance>> arrayListBaseDataObject) {
						// Skips all work once isDestroy is set, so an answer arriving after that
						// leaves the views and HUD alone.
						if (isDestroy) {
							return;
						}
						// Replaces the empty list from initView; the server's list may also be
						// null, which the check below handles.
						deposits = arrayListBaseDataObject.getInfo();
						// Index 0 is option one and index 1 is option two. A list with fewer than
						// two entries shows no options, and cash stays null.
						if (deposits != null && deposits.size() > 1) {
							money1 = deposits.get(0).getMoney();
							money2 = deposits.get(1).getMoney();
							setView();
						}
						progressHUD.dismiss();
					}

					@Override
					public void onError(Throwable e) {
						if (isDestroy) {
							return;
						}
						// On failure the HUD is closed and the error shown; cash keeps its
						// previous value.
						progressHUD.dismiss();
						Util.toastErr(DepositSupplementActivity.this, e);
					}

					@Override
					public void onComplete() {

					}
				});
	}

	@Override
	public void noNet() {

	}


	@Override
	public void haveNet() {

	}
	
	
	/**
	 *  改变文本框的颜色和 大小
	 */
	private void  setSizeAndColor(){
		SpannableString explainStyledText = new SpannableString(getResources().getString(R.string.depositSupplement_explainTitle_textView));
		explainStyledText.setSpan(new TextAppearanceSpan(this , R.style.explainTextStyle0) , 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		explainStyledText.setSpan(new TextAppearanceSpan(this , R.style.explainTextStyle1) , 4, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		explainTitleTextView.setText(explainStyledText, TextView.BufferType.SPANNABLE);
		SpannableStringBuilder style = new SpannableStringBuilder(depositSupplement_explain_textView.getText());
		int cashLength = cash.length() ;  // 钱包中押金金额的长度
		int cash1Length = money1.length() ;  // 选定的金额1
		int cash2Length = money2.length() ;  // 选定的金额2
		if(cash.equals(money1)){
			String payAgain =String.valueOf(intMoney2-intMoney1);
			int payAgainLength = payAgain.length() ;  // 需补交的金额
			style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_line)), cashLength+25,cashLength+25+payAgainLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}else if(cash.equals(money2)){
			style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_line)), 7,cashLength+7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}else{
			style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_line)), 13,cash1Length+13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_line)), cash1Length+32,cash1Length+32+cash2Length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		explainTextView.setText(style);
	}

	/**
	 * The activity is the single listener for six views, and onClick tells them apart by id.
	 */
	private void initClick() {
		backKeyImageView.setOnClickListener(this);
		selectWeChatPayRelativeLayout.setOnClickListener(this);
		selectAliPayRelativeLayout.setOnClickListener(this);
		depositSupplement_reCharge_button.setOnClickListener(this);
		depositSupplement_replace_selectMoneyOne_linearLayout.setOnClickListener(this);
		depositSupplement_replace_selectMoneyTwo_linearLayout.setOnClickListener(this);
	}

	private void initView() {
		// Starts empty so deposits is non-null before the first answer from initCash.
		deposits = new ArrayList<>();
		depositSupplement_reCharge_button = (Button) findViewById(R.id.depositSupplement_reCharge_button);
		backKeyImageView = (ImageView) findViewById(R.id.depositSupplement_backKey_imageView);
		explainTitleTextView = (TextView) findViewById(R.id.depositSupplement_explainTitle_textView);
		// explainTextView and depositSupplement_explain_textView are found by the same id, so both
		// fields point to one view.
		explainTextView = (TextView) findViewById(R.id.depositSupplement_explain_textView);
		selectWeChatPayRelativeLayout = (RelativeLayout) findViewById(R.id.depositSupplement_weChatPay_relativeLayout);
		selectAliPayRelativeLayout = (RelativeLayout) findViewById(R.id.depositSupplement_aliPay_relativeLayout);
		selectWeChatImageView = (ImageView) findViewById(R.id.depositSupplement_weChatPaySelect_imageView);
		selectAliPayImageView = (ImageView) findViewById(R.id.depositSupplement_aliPaySelect_imageView);
		depositSupplement_replace_selectMoneyOne_linearLayout = (LinearLayout) findViewById(R.id.depositSupplement_replace_selectMoneyOne_linearLayout);
		depositSupplement_replace_selectMoneyTwo_linearLayout = (LinearLayout) findViewById(R.id.depositSupplement_replace_selectMoneyTwo_linearLayout);
		depositSupplement_explain_textView = (TextView) findViewById(R.id.depositSupplement_explain_textView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.depositSupplement_backKey_imageView:
			finish();
			break;
		case R.id.depositSupplement_replace_selectMoneyOne_linearLayout:
			// Marks option one chosen and swaps the selected and unselected backgrounds; each
			// option box must hold at least three TextView children, as the casts below assume.
			moneyType = 0 ;
			depositSupplement_replace_selectMoneyOne_linearLayout.setBackgroundResource(R.drawable.perfectinfomation_selectmonytrue_shape);
			depositSupplement_replace_selectMoneyTwo_linearLayout.setBackgroundResource(R.drawable.perfectinfomation_selectmonyfalse_shape);
			((TextView) depositSupplement_replace_selectMoneyOne_linearLayout.getChildAt(0)).setTextColor(getResources().getColor(R.color.white));
			((TextView) depositSupplement_replace_selectMoneyOne_linearLayout.getChildAt(1)).setTextColor(getResources().getColor(R.color.white));
			((TextView) depositSupplement_replace_selectMoneyOne_linearLayout.getChildAt(2)).setTextColor(getResources().getColor(R.color.white));
			((TextView) depositSupplement_replace_selectMoneyTwo_linearLayout.getChildAt(0)).setTextColor(getResources().getColor(R.color.black));
			((TextView) depositSupplement_replace_selectMoneyTwo_linearLayout.getChildAt(1)).setTextColor(getResources().getColor(R.color.black));
			((TextView) depositSupplement_replace_selectMoneyTwo_linearLayout.getChildAt(2)).setTextColor(getResources().getColor(R.color.black));
			break;
		case R.id.depositSupplement_replace_selectMoneyTwo_linearLayout:
			// Mirror of the option-one case, with the backgrounds and text colors reversed.
			moneyType = 1 ;
			depositSupplement_replace_selectMoneyOne_linearLayout.setBackgroundResource(R.drawable.perfectinfomation_selectmonyfalse_shape);
			depositSupplement_replace_selectMoneyTwo_linearLayout.setBackgroundResource(R.drawable.perfectinfomation_selectmonytrue_shape);
			((TextView) depositSupplement_replace_selectMoneyOne_linearLayout.getChildAt(0)).setTextColor(getResources().getColor(R.color.black));
			((TextView) depositSupplement_replace_selectMoneyOne_linearLayout.getChildAt(1)).setTextColor(getResources().getColor(R.color.black));
			((TextView) depositSupplement_replace_selectMoneyOne_linearLayout.getChildAt(2)).setTextColor(getResources().getColor(R.color.black));
			((TextView) depositSupplement_replace_selectMoneyTwo_linearLayout.getChildAt(0)).setTextColor(getResources().getColor(R.color.white));
			((TextView) depositSupplement_replace_selectMoneyTwo_linearLayout.getChildAt(1)).setTextColor(getResources().getColor(R.color.white));
			((TextView) depositSupplement_replace_selectMoneyTwo_linearLayout.getChildAt(2)).setTextColor(getResources().getColor(R.color.white));
			break;
		case R.id.depositSupplement_weChatPay_relativeLayout:
			// Only the radio image changes here; no payment starts until the recharge button is
			// tapped.
			payMode = 0 ;
			selectWeChatImageView.setImageResource(R.mipmap.yuankaung_highlight);
			selectAliPayImageView.setImageResource(R.mipmap.yuankuang);
			break;
		case R.id.depositSupplement_aliPay_relativeLayout:
			payMode = 1 ;
			selectWeChatImageView.setImageResource(R.mipmap.yuankuang);
			selectAliPayImageView.setImageResource(R.mipmap.yuankaung_highlight);
			break;
		case R.id.depositSupplement_reCharge_button:
			// The button acts only when WeChat is selected and the deposit request has answered
			// (cash is set). With payMode 1, or before then, nothing happens.
			if (payMode == 0 && cash != null) {
				// Only the exact text "0" pays at once; any other cash value opens the
				// confirmation dialog, whose confirm button calls depositRefund before paying.
				if (cash.equals("0")) {
					if (moneyType == 0 ) {
						goWeCharRecharge(0);
					}else if (moneyType == 1 ) {
						goWeCharRecharge(1);
					}
				} else {
					showDialog();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 显示Dialog
	 */
	private void showDialog() {
		// Builds a two-button confirmation whose listeners read the moneyType field when tapped,
		// so the option chosen at that moment is used.
		DepositRefundDialog.Builder builder = new DepositRefundDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.deposit_supplement_dialog_message));
		builder.setConfirmButton(getResources().getString(R.string.determine_txt),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Values other than 0 and 1 would do nothing here, but onClick assigns
						// only these two.
						if (moneyType == 0) {
							depositRefund(0);
						} else if (moneyType == 1) {
							depositRefund(1);
						}
					}
				});
		builder.setCancelButton(getResources().getString(R.string.deposit_refund_dialog_cancel_btn),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel only closes the dialog; no request is sent.
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
    
	/**
	 *
	 * 获取微信预支付信息并发起支付
	 * @param position 选择的押金选项下标 0 还是 1
     */
	private void goWeCharRecharge(final int position) {
		// Takes the user id from getUserLoginInfo rather than getPersonalInfo, while the token
		// comes from the field.
		final int userid = UserManager.getInstance().getUserLoginInfo().getUserid();
		// The chosen entry's type string is parsed into metype; a non-numeric type throws
		// NumberFormatException here, before any request.
		final int metype = Integer.parseInt(deposits.get(position).getType());
		// The same constant 3 is passed by depositRefund.
		final int style = 3;
		UserServiceImpl.getInstance().getPrepayid(userid,
				token, metype, style, new Observer<BaseDataObject<RechargeWXPrepayid>>() {
					@Override
					public void onSubscribe(Disposable d) {

					}

					@Override
					public void onNext(BaseDataObject<RechargeWXPrepayid> prepayidBaseDataObject) {
						if (isDestroy) {
							return;
						}
						RechargeWXPrepayid prepayid = prepayidBaseDataObject.getInfo();
						// A null info body ends here silently: no payment starts and no message is
						// shown.
						if (prepayid != null) {
							String wx_appid = "YOUR_WX_APP_ID";
							String appId = "\"appid\":\"" + prepayid.getAppid() + "\",";
							String partnerId = "\"partnerid\":\"" + prepayid.getPartnerid() + "\",";
							String prePayId = "\"prepayid\":\"" + prepayid.getPrepayid() + "\",";
							String nonceStr = "\"noncestr\":\"" + prepayid.getNoncestr() + "\",";
							String timestamp = "\"timestamp\":\"" + prepayid.getTimestamp() + "\",";
							String sign = "\"sign\":\"" + prepayid.getSign() + "\"";
							// Assembles the pay request as JSON text by concatenation: each
							// fragment ends with a comma except sign, which closes the object, and
							// package is fixed to "Sign=WXPay".
							String pay_param = "{" + appId + partnerId + prePayId + "\"package\":\"Sign=WXPay\"," + nonceStr + timestamp + sign + "}";
							// init runs before getInstance().doPay on every payment attempt.
							WXPay.init(getApplicationContext(), wx_appid);
							WXPay.getInstance().doPay(pay_param, new WXPay.WXPayResultCallBack() {
								@Override
								public void onSuccess() {
									Util.toToastAnimation(getApplication(), getResources().getString(R.string.pay_success_txt));
									// After a successful payment the user's data is refreshed, and
									// that request's answer closes this screen.
									requestPersonalInfo();
								}

								@Override
								public void onError(int error_code) {
									// Codes other than these three show no message.
									switch (error_code) {
										case WXPay.NO_OR_LOW_WX:
											Util.toToastAnimation(getApplication(), getResources().getString(R.string.not_wechat_txt));
											break;
										case WXPay.ERROR_PAY_PARAM:
											Util.toToastAnimation(getApplication(), getResources().getString(R.string.parameter_error_txt));
											break;

										case WXPay.ERROR_PAY:
											Util.toToastAnimation(getApplication(), getResources().getString(R.string.pay_failure_txt));
											break;
									}
								}

								@Override
								public void onCancel() {
									// Cancelling only shows a toast; the screen stays open.
									Util.toToastAnimation(getApplication(), getResources().getString(R.string.pay_cancle_txt));
								}
							});
						}
					}

					@Override
					public void onError(Throwable e) {
						if (isDestroy) {
							return;
						}
						Util.toastErr(DepositSupplementActivity.this, e);
					}

					@Override
					public void onComplete() {

					}
				});

	}

	/**
	 *   请求个人信息
	 */
	private void requestPersonalInfo() {
		// Fetches the personal info with the id and token captured at construction, stores it in
		// UserManager, then finishes the activity.
		UserServiceImpl.getInstance().getPersonalInfo(userid, token,
				new Observer<BaseDataObject<PersonalInfo>>() {
					@Override
					public void onSubscribe(Disposable d) {

					}

					@Override
					public void onNext(BaseDataObject<PersonalInfo> personalInfoBaseData) {
						if (isDestroy) {
							return;
						}
						PersonalInfo personalInfo = personalInfoBaseData.getInfo();
						UserManager.getInstance().setPersonalInfo(personalInfo);
						finish();
					}

					@Override
					public void onError(Throwable e) {
						if (isDestroy) {
							return;
						}
						// If the refresh fails the error is shown and the screen stays open,
						// though the payment itself already succeeded.
						Util.toastErr(DepositSupplementActivity.this, e);
					}

					@Override
					public void onComplete() {

					}
				});
	}
	
	/**
	 * @param moneyType   点击的 选择框
	 * 调用Dialog 退款的选择判断框
	 */
	private void depositRefund(final int moneyType) {
		// The moneyType parameter shadows the field and carries the value read when confirm was
		// tapped; only a successful answer starts the WeChat payment, and an error just shows a
		// message.
		UserServiceImpl.getInstance().depositRefund(userid, 3,
				token, new Observer<BaseData>() {
							@Override
							public void onSubscribe(Disposable d) {

							}

							@Override
							public void onNext(BaseData baseData) {
								if (isDestroy) {
									return;
								}
								goWeCharRecharge(moneyType);
							}

							@Override
							public void onError(Throwable e) {
								if (isDestroy) {
									return;
								}
								Util.toastErr(DepositSupplementActivity.this, e);
							}

							@Override
							public void onComplete() {

							}
						});
	}

	@Override
	protected void onRestart() {
		// Runs before super.onRestart and shows the HUD again, refreshing cash and the option
		// texts each time the activity comes back after being stopped.
		initCash() ;
		super.onRestart();
	}
}
