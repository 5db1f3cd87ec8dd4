/*
 * Runs the account recharge screen: on creation it binds the views, fetches the recharge amounts
 * for the logged-in user and wires the click handlers. The fetched amounts are paired into rows of
 * two (left, right), and each row is inflated into recharge_rechargeAmount_linearLayout. The first
 * row's left cell is highlighted and its type is preselected. Tapping a cell repaints every cell
 * and stores that amount's type in rechargeType, which goPayment sends with the user id and token
 * to request a WeChat prepay order. userid and token are filled by requestRechargw, so payment
 * relies on that call having run first. After a successful payment, the personal info is refetched
 * into UserManager and the screen finishes.
 */
package ui.content;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import baseframe.tools.PayUtil;
import baseframe.tools.Util;

import com.kaopudian.spbike.R;
import com.kaopudian.spbike.wx_pay.WXPay;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

import ui.modes.BaseDataObject;
import ui.modes.PersonalInfo;
import ui.modes.RechargeAmountWX;
import ui.modes.RechargeWXPrepayid;
import ui.modes.ResetRechargeAmount;

/**
 * Acts as its own click listener for the fixed controls bound in initView; amount cells get their
 * own anonymous listeners instead.
 */
public class RechargeActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout recharge_rechargeAmountOne_layout, recharge_rechargeAmountTwo_layout, recharge_rechargeAmountThree_layout, recharge_rechargeAmountFour_layout, recharge_explain_linearLayout;
    private LinearLayout recharge_rechargeAmount_linearLayout;
    private ImageView selectWeChatImageView, selectAliPayImageView;
    private ImageView backKeyImageView;
    private RelativeLayout recharge_rechargeAmount_relativeLayout;
    private RelativeLayout selectWeChatPayRelativeLayout, selectAliPayRelativeLayout;
    private Button recharge_recharge_button;
    private TextView recharge_rechargeAmountOne_textView, recharge_rechargeAmountTwo_textView, recharge_rechargeAmountThree_textView, recharge_rechargeAmountFour_textView;
    private TextView recharge_rechargeOneGivemoney_textView, recharge_rechargeTwoGivemoney_textView, recharge_rechargeThreeGivemoney_textView, recharge_rechargeFourGivemoney_textView;
    private TextView myWallet_balance_textView;
    /**
     * WeChat is the default payment method, so the pay button uses it until the user taps the
     * Alipay row. onClick always sets the two flags to opposite values.
     */
    private boolean isWeChatPay = true, isAlipayPay;
    /**
     * Raw list from the server, replaced on each successful amounts response; it is paired into
     * rows before display.
     */
    private ArrayList<RechargeAmountWX> rechargeAmountWXs;
    /**
     * Type of the currently selected amount. It is set to the first item's type when amounts load,
     * then by clickRechargeType, and is read by goPayment. It stays at its default of 0 if the
     * amounts list never arrives or is empty.
     */
    private int rechargeType;
    /**
     * Row views indexed by row number, so a later call to setRechargeTypeView can reuse an already
     * inflated row instead of inflating again; entries are only ever appended.
     */
    private ArrayList<View> rechargeViews=new ArrayList<>();
    /**
     * Captured in requestRechargw from the login info and reused by goPayment and
     * requestPersonalInfo, which therefore depend on that request having started.
     */
    private int userid;
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_layout);
        initView();
        requestRechargw();
        initClick();

    }

    /**
     * BaseActivity connectivity hooks; this screen does nothing when the network goes away or
     * comes back.
     */
    @Override
    public void noNet() {

    }

    @Override
    public void haveNet() {

    }

    /**
     * Shows a cancellable progress HUD, stores the user id and token, then asks the server for the
     * available recharge amounts. Results are paired into rows and handed to setRechargeTypeView.
     */
    private void requestRechargw() {
        //请求网络获取充值金额
        final ProgressHUD progressHUD= ProgressHUD.show(this,getResources().getString(R.string.please_wait_txt), true, true,null);
        // Kept in fields so the later payment and profile requests send the same credentials.
        userid = UserManager.getInstance().getUserLoginInfo().getUserid();
        token = UserManager.getInstance().getUserLoginInfo().getToken();
        UserServiceImpl.getInstance().getRealBalance(userid, token, new Observer<BaseDataObject<ArrayList<RechargeAmountWX>>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseDataObject<ArrayList<RechargeAmountWX>> rechargeAmountWXBaseDataObjects) {
                // Callbacks can arrive after the activity is destroyed; the isDestroy check keeps
                // them from touching views or the HUD then.
                if (!isDestroy){
                    rechargeAmountWXs=rechargeAmountWXBaseDataObjects.getInfo();
                    // A null or empty list builds no rows and leaves rechargeType unchanged; the
                    // HUD is still dismissed below.
                    if (rechargeAmountWXs!=null&&rechargeAmountWXs.size()!=0){
                        // isBoth records whether every row will have both cells filled, which
                        // setRechargeTypeView uses to treat the last row specially.
                        boolean isBoth=false;
                        //偶数个金额时每行都是左右两个
                        if (rechargeAmountWXs.size()%2==0){
                            isBoth=true;
                        }
                        ArrayList<ResetRechargeAmount> resetRechargeAmounts=new ArrayList<>();
                        //每两个一组，分左右 (0  1)(2  3)
                        for (int i=0;i<rechargeAmountWXs.size();i+=2){
                            // Only reachable on an odd count, when the last item has no partner at
                            // i+1; without this branch, get(i + 1) would throw
                            // IndexOutOfBoundsException.
                            if (i==rechargeAmountWXs.size()-1){
                                ResetRechargeAmount resetRechargeAmount =new ResetRechargeAmount();
                                resetRechargeAmount.setLeft(rechargeAmountWXs.get(i));
                                resetRechargeAmounts.add(resetRechargeAmount);
                                Log.d("rechargeAmountWXs","---------------------单");

                            }else{
                                ResetRechargeAmount resetRechargeAmount =new ResetRechargeAmount();
                                resetRechargeAmount.setLeft(rechargeAmountWXs.get(i));
                                resetRechargeAmount.setRight(rechargeAmountWXs.get(i + 1));
                                resetRechargeAmounts.add(resetRechargeAmount);
                                Log.d("rechargeAmountWXs","---------------------双");
                            }
                        }
                        // Matches the highlight that setRechargeTypeView puts on the first row's
                        // left cell, so paying without tapping uses the first amount.
                        rechargeType = rechargeAmountWXs.get(0).getType();
                        setRechargeTypeView(resetRechargeAmounts,isBoth);
                    }
                    progressHUD.dismiss();
                }
            }

            @Override
            public void onError(Throwable e) {
                // On failure no rows are built; the HUD is closed and the error is shown through
                // Util.toastErr.
                if (!isDestroy){
                    progressHUD.dismiss();
                    Util.toastErr(RechargeActivity.this, e);
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Builds one row view per pair. For each row it picks the left and right amounts, then either
     * reuses the row cached at that index or inflates a new one. A new row gets click listeners,
     * tags, texts and highlight state, and is attached to recharge_rechargeAmount_linearLayout.
     */
    private void setRechargeTypeView(ArrayList<ResetRechargeAmount> resetRechargeAmounts, boolean isBoth) {
        ResetRechargeAmount resetRechargeAmount;
        RechargeAmountWX leftRecharge=null,rightRecharge=null;
        View rechargeView;
        for (int i=0;i<resetRechargeAmounts.size();i++){
            resetRechargeAmount =resetRechargeAmounts.get(i);
            // When the count is odd, the last row reads only its left entry; every other row reads
            // both sides.
            if (!isBoth){
                //奇数个金额时最后一组只有左边
                if (i==resetRechargeAmounts.size()-1){
                    leftRecharge = resetRechargeAmount.getLeft();
                }else {
                    leftRecharge = resetRechargeAmount.getLeft();
                    rightRecharge = resetRechargeAmount.getRight();
                }
            }else{
                leftRecharge = resetRechargeAmount.getLeft();
                rightRecharge = resetRechargeAmount.getRight();
            }
            // A row at an index already held in rechargeViews is taken as is. The inflation,
            // listener, tag, text and attach steps all sit in the else branch and apply only to
            // newly inflated rows.
            if (i<rechargeViews.size()){
                rechargeView= rechargeViews.get(i);
            }else{
            // Inflating with the parent but attachToRoot false gives the row the parent's layout
            // params without adding it yet; it is attached further down, once it is filled in.
            View rechargeTypeView=LayoutInflater.from(this).inflate(R.layout.recharge_type_view,recharge_rechargeAmount_linearLayout,false);
            final LinearLayout left_recharge_rechargeAmount_layout=(LinearLayout) rechargeTypeView.findViewById(R.id.left_recharge_rechargeAmount_layout);
            // The clicked cell's amount comes from its view tag, set further down, so both cells
            // carry their RechargeAmountWX before any click can reach them.
            left_recharge_rechargeAmount_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickRechargeType((RechargeAmountWX)view.getTag(),(LinearLayout)view);
                }
            });
            final LinearLayout right_recharge_rechargeAmount_layout=(LinearLayout) rechargeTypeView.findViewById(R.id.right_recharge_rechargeAmount_layout);
            right_recharge_rechargeAmount_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickRechargeType((RechargeAmountWX)view.getTag(),(LinearLayout)view);
                }
            });
            rechargeViews.add(rechargeTypeView);
            // Only the first row's left cell starts highlighted with white text, matching the
            // rechargeType preselected in requestRechargw; every other left cell starts with black
            // text.
            if (i==0){
                left_recharge_rechargeAmount_layout.setBackgroundResource(R.drawable.register_registerbutton_shape);
                TextView amountTextView=(TextView) left_recharge_rechargeAmount_layout.getChildAt(0);
                TextView giveMoneyTextView=(TextView) left_recharge_rechargeAmount_layout.getChildAt(1);
                amountTextView.setTextColor(getResources().getColor(R.color.white));
                giveMoneyTextView.setTextColor(getResources().getColor(R.color.white));
            }else{
                TextView amountTextView=(TextView) left_recharge_rechargeAmount_layout.getChildAt(0);
                TextView giveMoneyTextView=(TextView) left_recharge_rechargeAmount_layout.getChildAt(1);
                amountTextView.setTextColor(getResources().getColor(R.color.black));
                giveMoneyTextView.setTextColor(getResources().getColor(R.color.black));
            }
            // On an odd count, the last row's right cell is made INVISIBLE rather than GONE. It
            // keeps its layout space, so the lone left cell stays in place, and an invisible view
            // receives no taps.
            if (!isBoth&&i==resetRechargeAmounts.size()-1){
                right_recharge_rechargeAmount_layout.setVisibility(View.INVISIBLE);
            }
            left_recharge_rechargeAmount_layout.setTag(leftRecharge);
            right_recharge_rechargeAmount_layout.setTag(rightRecharge);
            TextView left_recharge_rechargeAmount_textView =(TextView) rechargeTypeView.findViewById(R.id.left_recharge_rechargeAmount_textView);
            // Amount label is the money_type string followed by the amount, and the bonus label is
            // give_txt, the bonus value, then money_txt.
            left_recharge_rechargeAmount_textView.setText(getString(R.string.money_type)+leftRecharge.getMoney());
            TextView left_recharge_rechargeGivemoney_textView =(TextView) rechargeTypeView.findViewById(R.id.left_recharge_rechargeGivemoney_textView);
            left_recharge_rechargeGivemoney_textView.setText(getString(R.string.give_txt)+leftRecharge.getGivemoney()+getString(R.string.money_txt));
            TextView right_recharge_rechargeAmount_textView =(TextView) rechargeTypeView.findViewById(R.id.right_recharge_rechargeAmount_textView);
            TextView right_recharge_rechargeGivemoney_textView =(TextView) rechargeTypeView.findViewById(R.id.right_recharge_rechargeGivemoney_textView);
            //只有一个金额时右边没有数据
            if (rightRecharge!=null){
                right_recharge_rechargeAmount_textView.setText(getString(R.string.money_type)+rightRecharge.getMoney());
                right_recharge_rechargeGivemoney_textView.setText(getString(R.string.give_txt)+rightRecharge.getGivemoney()+getString(R.string.money_txt));
            }
            // A bonus of zero hides the bonus label entirely instead of showing a zero value.
            if (leftRecharge.getGivemoney()==0){
                left_recharge_rechargeGivemoney_textView.setVisibility(View.GONE);
            }
            if (rightRecharge!=null&&rightRecharge.getGivemoney()==0){
                right_recharge_rechargeGivemoney_textView.setVisibility(View.GONE);
            }
            // Attaches the row only if it has no parent yet, which avoids the
            // IllegalStateException that addView throws for a view that already has a parent.
            if (rechargeTypeView.getParent()==null) {
                recharge_rechargeAmount_linearLayout.addView(rechargeTypeView);
            }
                if (rechargeViews.size()>resetRechargeAmounts.size()){
                    for (int m=resetRechargeAmounts.size();m<rechargeViews.size();m++){
                        Util.removeFromParent(rechargeViews.get(m));
                    }
                }
            }
        }


    }

    /**
     * Resets every row's left and right cells to the unselected shape with black text, then
     * highlights the tapped cell and takes its amount's type as the new rechargeType. It relies on
     * the recharge_type_view structure: each row's child 0 is a LinearLayout whose children 1 and
     * 3 are the left and right cells, each holding two TextViews. If that layout changes, these
     * casts throw ClassCastException.
     */
    private void clickRechargeType(RechargeAmountWX tag,LinearLayout button) {
        for (int i=0;i<recharge_rechargeAmount_linearLayout.getChildCount();i++){
            LinearLayout linChild=(LinearLayout) recharge_rechargeAmount_linearLayout.getChildAt(i);
            LinearLayout linChild2=(LinearLayout) linChild.getChildAt(0);
            LinearLayout lBtn=(LinearLayout) linChild2.getChildAt(1);
            lBtn.setBackgroundResource(R.drawable.register_verificationbutton_shape);
            TextView lTxt=(TextView) lBtn.getChildAt(0);
            TextView Txt2=(TextView) lBtn.getChildAt(1);
            Txt2.setTextColor(getResources().getColor(R.color.black));
            lTxt.setTextColor(getResources().getColor(R.color.black));
            LinearLayout rBtn=(LinearLayout) linChild2.getChildAt(3);
            rBtn.setBackgroundResource(R.drawable.register_verificationbutton_shape);
            TextView rTxt=(TextView) rBtn.getChildAt(0);
            TextView rTxt2=(TextView) rBtn.getChildAt(1);
            rTxt.setTextColor(getResources().getColor(R.color.black));
            rTxt2.setTextColor(getResources().getColor(R.color.black));
        }
        // The highlight is applied after the reset loop, so the tapped cell ends up as the only
        // highlighted one.
        button.setBackgroundResource(R.drawable.register_registerbutton_shape);
        TextView thisTextView=(TextView) button.getChildAt(0);
        TextView thisTextView2=(TextView) button.getChildAt(1);
        thisTextView.setTextColor(getResources().getColor(R.color.white));
        thisTextView2.setTextColor(getResources().getColor(R.color.white));
        rechargeType = tag.getType();
    }

    /**
     * Lays amounts out in a RelativeLayout grid of half-screen-width cells. Index 0 goes top right
     * and index 1 top left; each later index i goes below the view whose id is i-2, to the left
     * for even i and to the right for odd i. For example, i = 3 is placed below id 1, on the
     * right.
     */
    private void setRechargeView(ArrayList<RechargeAmountWX> rechargeAmountWXs) {
        int screenWidth = Util.getScreenWidth(this);
        View viewUnSelect = LayoutInflater.from(this).inflate(R.layout.recharge_unselect_view, null);
        View viewSelect = LayoutInflater.from(this).inflate(R.layout.recharge_view, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < rechargeAmountWXs.size(); i++) {
            if (i == 0) {
                viewSelect.setId(i);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                recharge_rechargeAmount_relativeLayout.addView(viewSelect, layoutParams);
            } else if (i == 1) {
                viewUnSelect.setId(i);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                recharge_rechargeAmount_relativeLayout.addView(viewUnSelect, layoutParams);
            } else {
                viewUnSelect.setId(i);
                layoutParams.addRule(RelativeLayout.BELOW, i - 2);
                if (i % 2 == 0) {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    recharge_rechargeAmount_relativeLayout.addView(viewUnSelect, layoutParams);
                } else {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    recharge_rechargeAmount_relativeLayout.addView(viewUnSelect, layoutParams);
                }
            }
        }
    }

    /**
     * Routes the back key, both payment method rows, the pay button and the instructions link to
     * onClick; it must run after initView has bound these fields.
     */
    private void initClick() {
        backKeyImageView.setOnClickListener(this);
        selectWeChatPayRelativeLayout.setOnClickListener(this);
        selectAliPayRelativeLayout.setOnClickListener(this);
        recharge_recharge_button.setOnClickListener(this);
        recharge_explain_linearLayout.setOnClickListener(this);
    }

    /**
     * Binds the fixed views of activity_recharge_layout and shows the balance cached in
     * UserManager; requestPersonalInfo refreshes that text after a payment.
     */
    private void initView() {
        recharge_explain_linearLayout = (LinearLayout) findViewById(R.id.recharge_explain_linearLayout);
        backKeyImageView = (ImageView) findViewById(R.id.recharge_backKey_imageView);
        recharge_rechargeAmount_linearLayout=(LinearLayout)findViewById(R.id.recharge_rechargeAmount_linearLayout);

        recharge_rechargeAmount_relativeLayout = (RelativeLayout) findViewById(R.id.recharge_rechargeAmount_relativeLayout);
        recharge_recharge_button = (Button) findViewById(R.id.recharge_recharge_button);
        selectWeChatPayRelativeLayout = (RelativeLayout) findViewById(R.id.recharge_weChatPay_relativeLayout);
        selectAliPayRelativeLayout = (RelativeLayout) findViewById(R.id.recharge_aliPay_relativeLayout);
        selectWeChatImageView = (ImageView) findViewById(R.id.recharge_weChatPaySelect_imageView);
        selectAliPayImageView = (ImageView) findViewById(R.id.recharge_aliPaySelect_imageView);

        myWallet_balance_textView = (TextView) findViewById(R.id.myWallet_balance_textView);
        myWallet_balance_textView.setText(UserManager.getInstance().getPersonalInfo().getBalance() + "");
    }


    @Override
    public void onClick(View v) {
        // Dispatches on the view id of the controls registered in initClick; the amount cells are
        // not routed here.
        switch (v.getId()) {
            case R.id.recharge_weChatPay_relativeLayout:
                // Switches the two method flags and their radio images together, so exactly one
                // method appears selected after either tap.
                isWeChatPay = true;
                isAlipayPay = false;
                selectWeChatImageView.setImageResource(R.mipmap.yuankaung_highlight);
                selectAliPayImageView.setImageResource(R.mipmap.yuankuang);
                break;
            case R.id.recharge_aliPay_relativeLayout:
                isAlipayPay = true;
                isWeChatPay = false;
                selectWeChatImageView.setImageResource(R.mipmap.yuankuang);
                selectAliPayImageView.setImageResource(R.mipmap.yuankaung_highlight);
                break;
            case R.id.recharge_recharge_button:
                goPayment();
                break;
            case R.id.recharge_explain_linearLayout:
                // Opens the shared web view screen via the action held in ActivityManager, passing
                // the instructions page as a relative path under the pageUrl extra.
                Intent intent = new Intent(ActivityManager.BASE_WEBVIEW_ACTIVITY);
                intent.putExtra("pageUrl", "/top-upInstructions.html");
                startActivity(intent);
                break;
            case R.id.recharge_backKey_imageView:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Only the WeChat branch sends a request. It asks the server for a prepay order for the
     * selected rechargeType with the stored userid and token, turns the reply into a JSON
     * parameter string and hands it to WXPay. The payment outcome is reported through WXPay's
     * callback.
     */
    private void goPayment() {
        if (isWeChatPay) {
            UserServiceImpl.getInstance().getBalanceRecharge(userid, rechargeType, 3, token, new Observer<BaseDataObject<RechargeWXPrepayid>>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(BaseDataObject<RechargeWXPrepayid> rechargeWXPrepayidBaseDataObject) {
                    if (!isDestroy){
                        RechargeWXPrepayid prepayid = rechargeWXPrepayidBaseDataObject.getInfo();
                        // A null prepay object in a successful response does nothing: no toast and
                        // no payment attempt.
                        if (prepayid!=null){
                            String wx_appid = "YOUR_WX_APP_ID";
                            // PayUtil builds the payment parameters from the prepay info;
                            // WXPay.doPay takes them as a string.
                            StringBuilder json =  PayUtil.getPayJson(prepayid);
                            String pay_param = json.toString();
                            WXPay.init(getApplicationContext(), wx_appid); //要在支付前调用
                            WXPay.getInstance().doPay(pay_param, new WXPay.WXPayResultCallBack() {
                                @Override
                                public void onSuccess() {
                                    Toast.makeText(getApplication(), getResources().getString(R.string.pay_success_txt), Toast.LENGTH_SHORT).show();
                                    // The profile refresh is started before finish, so its
                                    // callbacks can arrive after the activity is destroyed;
                                    // requestPersonalInfo handles that case.
                                    requestPersonalInfo();
                                    finish();
                                }

                                @Override
                                public void onError(int error_code) {
                                    // Each known WXPay error code maps to its own toast; any other
                                    // code is silently ignored.
                                    switch (error_code) {
                                        case WXPay.NO_OR_LOW_WX:
                                            //未安装微信或微信版本过低
                                            Toast.makeText(getApplication(), getResources().getString(R.string.not_wechat_txt), Toast.LENGTH_SHORT).show();
                                            break;
                                        case WXPay.ERROR_PAY_PARAM:
                                            //参数错误
                                            Toast.makeText(getApplication(), getResources().getString(R.string.parameter_error_txt), Toast.LENGTH_SHORT).show();
                                            break;
                                        case WXPay.ERROR_PAY:
                                            //支付失败
                                            Toast.makeText(getApplication(), getResources().getString(R.string.pay_failure_txt), Toast.LENGTH_SHORT).show();
                                            break;
                                        default:
                                            break;
                                    }
                                }

                                @Override
                                public void onCancel() {
                                    // Cancel shows a toast only while the activity is alive; the
                                    // success and error paths use the application context and have
                                    // no such check.
                                    if (!isDestroy){
                                        Toast.makeText(getApplication(), getResources().getString(R.string.pay_cancle_txt), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                    if (!isDestroy){
                        Util.toastErr(RechargeActivity.this, e);
                    }
                }

                @Override
                public void onComplete() {

                }
            });
        }
    }

    /**
     * Fetches the user's profile, stores it in UserManager so other screens see the new balance,
     * and updates the balance text if the screen still exists.
     */
    private void requestPersonalInfo() {
        UserServiceImpl.getInstance().getPersonalInfo(userid, token, new Observer<BaseDataObject<PersonalInfo>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseDataObject<PersonalInfo> personalInfoBaseData) {
                // The cache is updated also after the activity is destroyed (it finishes right after
                // payment); only the text update is skipped then.
                PersonalInfo personalInfo = personalInfoBaseData.getInfo();
                UserManager.getInstance().setPersonalInfo(personalInfo);
                if (!isDestroy){
                    // The balance is shown as its plain string form, with no formatting.
                    myWallet_balance_textView.setText(personalInfo.getBalance() + "");
                }
            }

            @Override
            public void onError(Throwable e) {
                // Errors are only reported while the activity is alive; otherwise they are dropped
                // and the cached profile keeps its old value.
                if (!isDestroy){
                    Util.toastErr(RechargeActivity.this, e);
                }

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Puts the four fixed amount cells back to the unselected shape and paints all eight of their
     * text views black.
     */
    private void resetView() {
        recharge_rechargeAmountOne_layout.setBackgroundResource(R.drawable.register_verificationbutton_shape);
        recharge_rechargeAmountTwo_layout.setBackgroundResource(R.drawable.register_verificationbutton_shape);
        recharge_rechargeAmountThree_layout.setBackgroundResource(R.drawable.register_verificationbutton_shape);
        recharge_rechargeAmountFour_layout.setBackgroundResource(R.drawable.register_verificationbutton_shape);

        recharge_rechargeAmountOne_textView.setTextColor(getResources().getColor(R.color.black));
        recharge_rechargeAmountTwo_textView.setTextColor(getResources().getColor(R.color.black));
        recharge_rechargeAmountThree_textView.setTextColor(getResources().getColor(R.color.black));
        recharge_rechargeAmountFour_textView.setTextColor(getResources().getColor(R.color.black));
        recharge_rechargeOneGivemoney_textView.setTextColor(getResources().getColor(R.color.black));
        recharge_rechargeTwoGivemoney_textView.setTextColor(getResources().getColor(R.color.black));
        recharge_rechargeThreeGivemoney_textView.setTextColor(getResources().getColor(R.color.black));
        recharge_rechargeFourGivemoney_textView.setTextColor(getResources().getColor(R.color.black));
    }

}
