/*
 * Shows the user's claimed bikes as up to four rows, lets a long press cancel a claim, and starts
 * a scan flow that leads to a deposit payment screen. onCreate reads the stored user id and token,
 * then fires getClaimBicycle, whose answer is drawn by setClaimList using the current height of
 * the bottom layout. A long press stores the row's claim in myLongClickItemTag and opens a popup,
 * then a confirm dialog that calls CancelTheAdoptions with that claim's bike number and reloads
 * the list on success. The scan path sets the shared GApplication.UNLOCK_ORDER flag, and
 * onActivityResult and onRestart read and clear shared GApplication fields before calling
 * GetBanklist.
 */
package ui.content;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.component.GApplication;

import baseframe.core.BaseActivity;
import baseframe.core.custom.CancleClaimDialog;
import baseframe.manager.ActivityManager;
import baseframe.manager.UserManager;
import baseframe.net.interactor.UserServiceImpl;
import baseframe.tools.Util;

import com.kaopudian.spbike.R;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import ui.modes.BaseData;
import ui.modes.BaseDataObject;
import ui.modes.MyClaim;
import ui.modes.StateOfTheVehicle;

public class MyClaimActivity extends BaseActivity {

    private ImageView myClaim_backKey_imageView;
    private boolean isFirstIn;
    /**
     * Height of one visible row, set in setClaimList and passed on to AllClaimActivity as the
     * itemHeight extra.
     */
    private int itemHeight;
    /**
     * Request code for the scan screen, matched again in onActivityResult.
     */
    private static final int REQUEST_SCAN_CODE = 0;
    private TextView claim_rule_txt;
    private LinearLayout scan_claim_btn;
    private LinearLayout revenue_manage_btn;
    private int userid;
    private String token;
    private RelativeLayout myclaim_bottom_layout;
    private TextView myclaim_seeall;
    private LinearLayout myclaim_list;
    /**
     * Row views inflated so far, reused by index on every reload; a view stays in this list even
     * after it is detached from myclaim_list.
     */
    private List<View> myClaimViews = new ArrayList<>();
    /**
     * Claim of the last long-pressed row; the cancel dialog's confirm button reads it.
     */
    private MyClaim myLongClickItemTag;
    /**
     * Latest list from the server, null until the first answer; handed whole to AllClaimActivity,
     * not only the four rows shown.
     */
    private ArrayList<MyClaim> myClaims;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myclaim_layout);
        isFirstIn = true;
        // Read once here and reused by every request this screen makes.
        userid = UserManager.getInstance().getLocationUserId(this);
        token = UserManager.getInstance().getLocationToken(this);
        initData();
        initView();
        initClick();
        myclaim_bottom_layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on the first global layout, so it runs at most once.
                myclaim_bottom_layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

            }
        });

    }

    private void getClaimBicycle() {
        // Asks for claims with 0 and 10 as the paging arguments; each answer replaces myClaims and
        // redraws the rows.
        UserServiceImpl.getInstance().getClaimAllBicyce(userid, token, 0, 10, new Observer<BaseDataObject<ArrayList<MyClaim>>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseDataObject<ArrayList<MyClaim>> arrayListBaseDataObject) {
                myClaims = arrayListBaseDataObject.getInfo();
                setClaimList();
            }

            @Override
            public void onError(Throwable e) {
                // A destroyed activity gets no toast.
                if (isDestroy)
                    return;
                Util.toastErr(MyClaimActivity.this, e);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void initData() {
        getClaimBicycle();
    }

    private void initView() {
        myClaim_backKey_imageView = (ImageView) findViewById(R.id.myClaim_backKey_imageView);
        scan_claim_btn = (LinearLayout) findViewById(R.id.scan_claim_btn);
        revenue_manage_btn = (LinearLayout) findViewById(R.id.revenue_manage_btn);
        claim_rule_txt = (TextView) findViewById(R.id.claim_rule_txt);
        myclaim_bottom_layout = (RelativeLayout) findViewById(R.id.myclaim_bottom_layout);
        myclaim_seeall = (TextView) findViewById(R.id.myclaim_seeall);
        myclaim_list = (LinearLayout) findViewById(R.id.myclaim_list);
    }

    private void initClick() {
        myClaim_backKey_imageView.setOnClickListener(new MyCliclListener());
        scan_claim_btn.setOnClickListener(new MyCliclListener());
        revenue_manage_btn.setOnClickListener(new MyCliclListener());
        claim_rule_txt.setOnClickListener(new MyCliclListener());
        myclaim_seeall.setOnClickListener(new MyCliclListener());
    }

    private void setClaimList() {
        // Four rows share the space above the see-all link, with integer division: a 800 px layout
        // and an 80 px link give (800 - 80) / 4 = 180 px per row.
        itemHeight = (myclaim_bottom_layout.getHeight() - myclaim_seeall.getHeight()) / 4;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight);
        int cycleTimes;
        // With 6 claims only the first 4 are drawn and the link appears; with 3 claims, 3 rows are
        // drawn and the link is gone.
        if (myClaims.size() > 4) {
            cycleTimes = 4;
            myclaim_seeall.setVisibility(View.VISIBLE);
        } else {
            cycleTimes = myClaims.size();
            myclaim_seeall.setVisibility(View.GONE);
        }
        for (int i = 0; i < cycleTimes; i++) {
            MyClaim data = myClaims.get(i);
            View claimView;
            // An existing view is reused as is; only newly inflated views get the long-click
            // listener, so each view has exactly one.
            if (i < myClaimViews.size()) {
                claimView = myClaimViews.get(i);
            } else {
                claimView = LayoutInflater.from(this).inflate(R.layout.myclaim_list_item, myclaim_list, false);
                claimView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // The tag is reset on every redraw, so this reads the claim the row shows
                        // now, not the one it showed when inflated.
                        myLongClickItemTag = (MyClaim) view.getTag();
                        onLongClickClaimItem(view);
                        return true;
                    }
                });
                myClaimViews.add(claimView);
            }
            claimView.setLayoutParams(layoutParams);
            claimView.setTag(data);

            TextView item_claim_bikenumber = (TextView) claimView.findViewById(R.id.item_claim_bikenumber);
            TextView item_claim_time = (TextView) claimView.findViewById(R.id.item_claim_time);
            TextView item_cumulative_revenue = (TextView) claimView.findViewById(R.id.item_cumulative_revenue);

            item_claim_bikenumber.setText(data.getBikenumber());
            // adoptdate holds a number as text; Long.parseLong throws NumberFormatException if it
            // does not.
            item_claim_time.setText(Util.time2String(Long.parseLong(data.getAdoptdate())));
            item_cumulative_revenue.setText(data.getTotalrevenue());
            // A reused row that is still attached is not added again, since addView rejects a
            // child that already has a parent.
            if (claimView.getParent() == null)
                myclaim_list.addView(claimView);
        }
        // Views past the claim count are detached but kept for reuse: 3 views from an earlier load
        // and 1 claim now means views 1 and 2 are removed.
        if (myClaimViews.size() > myClaims.size()) {
            for (int m = myClaims.size(); m < myClaimViews.size(); m++)
                Util.removeFromParent(myClaimViews.get(m));
        }
    }

    /**
     * Gives haptic feedback, then anchors the cancel popup on the pressed row.
     */
    private void onLongClickClaimItem(View view) {
        //获取系统震动服务
        Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        //震动200毫秒
        vib.vibrate(200);
        showPopWindows(view);
    }

    private void showPopWindows(View v) {
        View mPopView = LayoutInflater.from(this).inflate(R.layout.cancle_claim_popup, null);
        final PopupWindow mPopWindow = new PopupWindow(mPopView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Zero specs mean unspecified, so the popup reports its natural size before it is shown.
        mPopView.measure(0, 0);
        int popupWidth = mPopView.getMeasuredWidth();
        int popupHeight = mPopView.getMeasuredHeight();

        int[] location = new int[2];
        v.getLocationOnScreen(location);
        // x centers the popup over the row: a row at x = 100 and 600 px wide with a 200 px popup
        // gives 100 + 300 - 100 = 300; y puts the popup's bottom at the row's top, then moves it
        // down by a third of the popup's width.
        mPopWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0] + v.getWidth() / 2 - popupWidth / 2, location[1] - popupHeight + popupWidth / 3);
        mPopWindow.update();

        // The popup's option opens the confirm dialog and closes the popup.
        mPopView.findViewById(R.id.tv_copy_txt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCancleDialog();
                if (mPopWindow != null)
                    mPopWindow.dismiss();
            }
        });
    }

    /**
     * Confirm closes the dialog and cancels the claim held in myLongClickItemTag; the other button
     * only closes it.
     */
    private void showCancleDialog() {
        CancleClaimDialog.Builder builder = new CancleClaimDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.cancle_claim_dialog_pormpt));
        builder.setConfirmButton(getResources().getString(R.string.determine_txt),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        CancelTheAdoptions(myLongClickItemTag.getBikenumber());
                    }
                });
        builder.setCancelButton(getResources().getString(R.string.deposit_refund_dialog_cancel_btn),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * On success a toast is shown and the list is fetched again, so the cancelled bike drops out
     * of the rows.
     */
    private void CancelTheAdoptions(String bikenumber) {
        UserServiceImpl.getInstance().CancelTheAdoptions(userid, token, bikenumber, new Observer<BaseData>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseData baseData) {
                if (isDestroy)
                    return;
                Util.toToastAnimation(MyClaimActivity.this, getResources().getString(R.string.cancle_claim_success));
                getClaimBicycle();
            }

            @Override
            public void onError(Throwable e) {
                if (isDestroy)
                    return;
                Util.toastErr(MyClaimActivity.this, e);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * One class serves all five buttons, a new instance per view, choosing the action by view id.
     */
    private class MyCliclListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.myClaim_backKey_imageView:
                    finish();
                    break;
                case R.id.scan_claim_btn:
                    // "1" marks a scan started from this screen; onActivityResult or onRestart
                    // clears it.
                    GApplication.UNLOCK_ORDER = "1";
                    Intent scanIntent = new Intent(MyClaimActivity.this, SweepLockActivity.class);
                    scanIntent.putExtra("scan_claim", getResources().getString(R.string.scan_claim));
                    startActivityForResult(scanIntent, REQUEST_SCAN_CODE);
                    break;
                case R.id.revenue_manage_btn:
                    startActivity(new Intent(MyClaimActivity.this, EarningsManagementActivity.class));
                    break;
                case R.id.claim_rule_txt:
                    // Opens the web page screen through the action string from ActivityManager,
                    // passing a relative page path.
                    Intent adoptIntent = new Intent(ActivityManager.BASE_WEBVIEW_ACTIVITY);
                    adoptIntent.putExtra("pageUrl", "/adoptionRules.html");
                    startActivity(adoptIntent);
                    break;
                case R.id.myclaim_seeall:
                    Intent seeallIntent=new Intent(MyClaimActivity.this,AllClaimActivity.class);
                    seeallIntent.putExtra("itemHeight",itemHeight);
                    seeallIntent.putExtra("myClaims",myClaims);
                    startActivity(seeallIntent);
                    break;
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // When the scan flag is "1" and a bike number was stored, the vehicle is looked up and
        // both fields are cleared so this fires once; the list is refreshed on every restart
        // either way.
        if (GApplication.UNLOCK_ORDER.equals("1")&&!"".equals(GApplication.INPUT_BIKENUMBER)){
            GetBanklist(GApplication.INPUT_BIKENUMBER);
            GApplication.UNLOCK_ORDER="";
            GApplication.INPUT_BIKENUMBER="";
        }   //扫一扫订单从这个扫码页面去押金支付页
        //刷新列表
        getClaimBicycle();
    }

    /**
     * Fetches the vehicle's state for the bike number and, on success, opens AdoptPaymentActivity
     * with that number and the returned deposit.
     */
    private void GetBanklist(final String bikenumber) {
        UserServiceImpl.getInstance().GetBankList(userid, token, bikenumber, new Observer<StateOfTheVehicle>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(StateOfTheVehicle stateOfTheVehicle) {
                if (isDestroy)
                    return;
                Intent intent=new Intent(MyClaimActivity.this,AdoptPaymentActivity.class);
                intent.putExtra("claim_bikenumber",bikenumber);
                intent.putExtra("claim_blance", stateOfTheVehicle.getDeposit());
                startActivity(intent);

            }

            @Override
            public void onError(Throwable e) {
                if (isDestroy)
                    return;
                Util.toastErr(MyClaimActivity.this, e);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result of the scan request is handled; the "result" extra must be
        // digits and exactly 13 long to be looked up.
        if (resultCode == RESULT_OK && requestCode == REQUEST_SCAN_CODE) {
            Bundle extras = data.getExtras();
            String qr_string = extras.getString("result");
            if (Util.isNumeric(qr_string) && qr_string.length() == 13) {
                GetBanklist(qr_string);
                Log.d(TAG, "onActivityResult: " + qr_string);
            } else {
                Util.toToastAnimation(MyClaimActivity.this, getResources().getString(R.string.qrcode_non_txt));
            }
            // The flag is cleared whether or not the scanned code was accepted.
            GApplication.UNLOCK_ORDER = "";
        }
    }

    /**
     * BaseActivity's network callbacks do nothing on this screen.
     */
    @Override
    public void noNet() {

    }

    @Override
    public void haveNet() {

    }

}
