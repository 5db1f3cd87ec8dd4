/*
 * Shows the user's claimed bikes as a reusable list of rows and lets a long press on a row cancel
 * that claim. The initial list and row height come from the launching intent; setAllClaimList
 * turns myClaims into rows and can run again later on the same views. A long press records the
 * row's claim, vibrates and opens a popup; its action opens a confirm dialog; confirming sends the
 * cancel request. A successful cancel refetches the whole list and rebuilds the rows in place.
 * Network callbacks check isDestroy before touching the UI.
 */
package ui.content;

import android.app.Service;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import baseframe.core.BaseActivity;
import baseframe.core.custom.CancleClaimDialog;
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

public class AllClaimActivity extends BaseActivity {

    private ImageView allClaim_backKey_imageView;
    private LinearLayout allClaim_list;
    private ArrayList<MyClaim> myClaims;
    /**
     * Height in pixels given to every row; it is 0 when the intent carries no "itemHeight", which
     * gives zero-height rows.
     */
    private int itemHeight;
    private int userid;
    private String token;
    /**
     * The claim of the row that was last long-pressed; the confirm dialog reads its bike number,
     * so it must be set before the popup is shown.
     */
    private MyClaim myLongClickItemTag;

    /**
     * Row views by index, kept across refreshes so each refresh reuses views instead of inflating
     * new ones; a view here may be detached from allClaim_list.
     */
    private List<View> myClaimViews = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allclaim_layout);
        // userid and token are read once here and reused for both network calls, so a later login
        // change is not seen by this screen.
        userid = UserManager.getInstance().getPersonalInfo().getUserid();
        token = UserManager.getInstance().getPersonalInfo().getToken();
        initView();
        initClick();
        getData();
        setAllClaimList();
    }

    private void initView() {
        allClaim_backKey_imageView = (ImageView) findViewById(R.id.allClaim_backKey_imageView);
        allClaim_list = (LinearLayout) findViewById(R.id.allClaim_list);
    }

    private void initClick() {
        allClaim_backKey_imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    public void getData() {
        Intent intent = getIntent();
        // myClaims may be null when the extra is missing; setAllClaimList then adds no rows.
        myClaims = (ArrayList<MyClaim>) intent.getSerializableExtra("myClaims");
        itemHeight = intent.getIntExtra("itemHeight", 0);
        Log.d(TAG, "getData: ");
    }

    /**
     * 设置全部认领单车列表
     */
    private void setAllClaimList() {
        // One params object shared by every row, so all rows get the same width and itemHeight.
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, itemHeight);
        if (myClaims != null) {
            //动态添加初始化的车列表
            for (int i = 0; i < myClaims.size(); i++) {
                View temp;
                MyClaim data = myClaims.get(i);
                // Reuses the view at this index if one exists; only indices past the cache get a
                // freshly inflated view and a long-click listener, so listeners are never attached
                // twice.
                if (i < myClaimViews.size()) {
                    temp = myClaimViews.get(i);
                } else {
                    temp = LayoutInflater.from(this).inflate(
                            R.layout.myclaim_list_item, allClaim_list, false);

                    temp.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // The row's tag is reset on every refresh, so the claim is read at
                            // press time rather than captured when the listener is made.
                            myLongClickItemTag = (MyClaim) v.getTag();
                            onLongClickClaimItem(v);
                            return true;
                        }
                    });
                    myClaimViews.add(temp);
                }
                temp.setLayoutParams(layoutParams);
                temp.setTag(data);

                TextView item_claim_bikenumber = temp.findViewById(R.id.item_claim_bikenumber);
                TextView item_claim_time = temp.findViewById(R.id.item_claim_time);
                TextView item_cumulative_revenue = temp.findViewById(R.id.item_cumulative_revenue);

                item_claim_bikenumber.setText(data.getBikenumber());
                // Adoptdate is parsed as a number (a NumberFormatException is thrown if it is not
                // numeric) and formatted by Util.time2String.
                item_claim_time.setText(Util.time2String(Long.parseLong(data.getAdoptdate())));
                item_cumulative_revenue.setText(data.getTotalrevenue());

                // Only detached views are added, so reused rows keep their place and rows removed
                // by an earlier, shorter list are appended again.
                if(temp.getParent() == null) {
                    allClaim_list.addView(temp);
                }
            }

            // Hides surplus rows when the list shrank, e.g. 5 cached views and 3 claims detaches
            // views 3 and 4 but keeps them cached for reuse.
            if (myClaimViews.size() > myClaims.size()) {
                for (int m = myClaims.size(); m < myClaimViews.size(); m++) {
                    Util.removeFromParent(myClaimViews.get(m));
                }
            }
        }
    }

    private void onLongClickClaimItem(View v) {
        Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        // A 200 ms vibration confirms the long press before the popup opens.
        vibrator.vibrate(200);
        showPopWindows(v);
    }

    /**
     * 显示poppupwindow
     */
    private void showPopWindows(View v) {
        View mPopView = LayoutInflater.from(this).inflate(R.layout.cancle_claim_popup, null);
        final PopupWindow mPopWindow = new PopupWindow(mPopView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The popup view is measured with no size limits first because its width and height are
        // needed to place it before it has been laid out.
        mPopView.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));
        int popupWidth = mPopView.getMeasuredWidth();
        int popupHeight = mPopView.getMeasuredHeight();
        //获取长按位置坐标
        int[] position = new int[2];
        v.getLocationOnScreen(position);
        //设置显示位置
        mPopWindow.showAtLocation(v, Gravity.NO_GRAVITY, position[0] + v.getWidth()/2 - popupWidth/2 , position[1] - popupHeight + popupWidth/3 );
        mPopWindow.update();
        mPopView.findViewById(R.id.tv_copy_txt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCancleDialog();
                if(mPopWindow != null) {
                    mPopWindow.dismiss();
                }


            }
        });


    }

    /**
     * 显示取消认领dialog
     */
    private void showCancleDialog() {
        CancleClaimDialog.Builder builder  = new CancleClaimDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.cancle_claim_dialog_pormpt));
        builder.setConfirmButton(getResources().getString(R.string.determine_txt), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Cancels the claim of the row that opened this popup, taken from
                // myLongClickItemTag.
                CancelTheAdoptions(myLongClickItemTag.getBikenumber());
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

    private void CancelTheAdoptions(String bikenumber) {
        UserServiceImpl.getInstance().CancelTheAdoptions(userid, token,bikenumber, new Observer<BaseData>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseData baseData) {
                // Skips the toast and the refresh when the activity is already destroyed.
                if(isDestroy) return;

                Util.toToastAnimation(AllClaimActivity.this, getResources().getString(R.string.cancle_claim_success));
                getClaimBicycle();
            }

            @Override
            public void onError(Throwable e) {
                if(isDestroy) return;

                Util.toastErr(AllClaimActivity.this, e);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 获取所有认领单车列表
     */
    private void getClaimBicycle() {
        UserServiceImpl.getInstance().getClaimAllBicyce(userid, token, 0, 0, new Observer<BaseDataObject<ArrayList<MyClaim>>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseDataObject<ArrayList<MyClaim>> arrayListBaseDataObject) {
                if(isDestroy) return;

                // The fresh server list replaces myClaims, and setAllClaimList then reuses,
                // refills or detaches the existing rows to match it.
                myClaims = arrayListBaseDataObject.getInfo();
                setAllClaimList();
            }

            @Override
            public void onError(Throwable e) {
                if(isDestroy) return;

                Util.toastErr(AllClaimActivity.this, e);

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
}
