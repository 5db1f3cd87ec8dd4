package ui.content;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import baseframe.core.BaseActivity;
import baseframe.core.custom.red.FlakeView;
import baseframe.manager.ActivityManager;
import baseframe.manager.UserManager;
import baseframe.net.interactor.UserServiceImpl;
import baseframe.tools.Util;

import com.kaopudian.spbike.R;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

import ui.modes.BaseDataObject;
import ui.modes.GetReturnsDetailed;
import ui.modes.GetUserBenefits;

public class EarningsManagementActivity extends BaseActivity {
    /**
     * Shows today's earnings; filled in setBenefitsView once the benefits request answers.
     */
    private TextView earningsManagement_earnimgsNumber_textView;
    private TextView earningsManagement_accumulatedEarningsNumber_textView;
    private TextView earningsManagement_accountBalanceNumber_textView;
    private RelativeLayout earningsManagement_withdrawDepositRecord_relativeLayout;
    private RelativeLayout earningsManagement_withdrawDeposit_relativeLayout;
    private RelativeLayout earningsManagement_earningsDetail_relativeLayout;
    private RelativeLayout earningsManagement_layout;
    private ImageView earningsManagement_backKey_imageView;
    private int userid;
    private String token;
    /**
     * Created with the activity, so it is bound to the main thread's looper; the delayed popup
     * runnable therefore runs on the UI thread and can be cancelled in onDestroy.
     */
    private Handler animationHandler = new Handler();
    /**
     * Stays null until the first benefits response arrives; the withdraw click checks for that and
     * falls back to a balance of 0.
     */
    private GetUserBenefits getUserBenefits;
    /**
     * Today's earnings as text, kept so the delayed popup can show the same amount that was
     * fetched.
     */
    private String getMoney;
    /**
     * Held in a field so the close animation in setScaleAnimation can dismiss the popup it belongs
     * to.
     */
    private PopupWindow pop;
    /**
     * Set in onRestart; once true, later benefits refreshes update the numbers without the popup.
     */
    private boolean isRestart;
    /**
     * One instance for the whole activity; each popup adds it to its own container, and onResume
     * and onPause drive its pause and resume.
     */
    private FlakeView flakeView;
    /**
     * The detail list from the server; it fills the on-screen rows and is handed whole to the
     * detail screen.
     */
    private ArrayList<GetReturnsDetailed> getReturnsDetaileds;
    private LinearLayout earnings_list;
    /**
     * Cache of inflated row views, reused across refreshes so rows are not inflated again.
     */
    private ArrayList<View> myEarnings = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earnings_management);
        // Built before any request starts, so the popup and the lifecycle hooks always have a
        // FlakeView to use.
        flakeView = new FlakeView(this);
        userid = UserManager.getInstance().getUserLoginInfo().getUserid();
        token = UserManager.getInstance().getUserLoginInfo().getToken();
        // Views must be looked up before the requests, whose callbacks write into them.
        initView();
        initEarningsManagementData();
        initReturnsDetailed();
        initClick();
    }

    /**
     * Loads the earnings details in one request, starting time "0" and page size 1000, and then
     * builds the short list on screen.
     */
    private void initReturnsDetailed() {
        String starttime="0";
        int pagesize=1000;
        UserServiceImpl.getInstance().getReturnsDetailed(userid, token,starttime,pagesize,new Observer<BaseDataObject<ArrayList<GetReturnsDetailed>>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseDataObject<ArrayList<GetReturnsDetailed>> arrayListBaseDataObject) {
                // isDestroy comes from the base activity; a reply that arrives after the screen is
                // gone is dropped rather than touching dead views.
                if (!isDestroy) {
                    getReturnsDetaileds=arrayListBaseDataObject.getInfo();
                    setEarningsList();
                }
            }

            @Override
            public void onError(Throwable e) {
                if (!isDestroy) {
                    Util.toastErr(EarningsManagementActivity.this, e);
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Shows at most the first four entries, reusing cached rows by index. Example: 6 entries give
     * 4 rows; a later reply with 2 entries refills rows 0 and 1 and detaches cached rows 2 and 3.
     */
    private void setEarningsList() {
        int cycleTimes;
        if (getReturnsDetaileds.size()>4) {
            cycleTimes=4;
        } else {
            cycleTimes=getReturnsDetaileds.size();
        }
        for (int i=0;i<cycleTimes;i++){
             GetReturnsDetailed data=getReturnsDetaileds.get(i);
            View temp;
            // A cached row is reused only if one exists at this index; otherwise a new one is
            // inflated without attaching, so it can be added just once below.
            if (i < myEarnings.size()) {
                temp = myEarnings.get(i);
            } else {
                temp = LayoutInflater.from(this).inflate(R.layout.returns_detailed_item, earnings_list, false);
                myEarnings.add(temp);
            }
            TextView item_returnDetailedNumber_textView = temp.findViewById(R.id.item_returnDetailedNumber_textView);
            TextView item_returnDetailedTime_textView = temp.findViewById(R.id.item_returnDetailedTime_textView);
            TextView item_returnDetailedMoney_textView = temp.findViewById(R.id.item_returnDetailedMoney_textView);
            item_returnDetailedNumber_textView.setText(data.getBikenumber());
            // earningsdate must hold a decimal long; anything else makes Long.parseLong throw
            // inside onNext.
            item_returnDetailedTime_textView.setText(Util.time2String(Long.parseLong(data.getEarningsdate())));
            item_returnDetailedMoney_textView.setText(String.valueOf(data.getEarning()));
            // A reused row may already be in the list; adding it again would throw, so only
            // detached rows are added.
            if (temp.getParent() == null) {
                earnings_list.addView(temp);
            }
        }
        // Rows past the current list size came from an earlier, longer reply and are taken off
        // screen, but they stay in the cache for reuse.
        if (myEarnings.size() > getReturnsDetaileds.size()) {
            for (int m = getReturnsDetaileds.size(); m < myEarnings.size(); m++) {
                Util.removeFromParent(myEarnings.get(m));
            }
        }
    }

    /**
     * Fetches today's, cumulative and balance figures; it runs from onCreate and again from
     * onRestart.
     */
    private void initEarningsManagementData() {
        UserServiceImpl.getInstance().getUserBenefits(userid, token, new Observer<BaseDataObject<GetUserBenefits>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseDataObject<GetUserBenefits> getUserBenefitsBaseDataObject) {
                if (!isDestroy) {
                    getUserBenefits = getUserBenefitsBaseDataObject.getInfo();
                    /**
                     * 今日收益
                     */
                    getMoney = String.valueOf(getUserBenefits.getTodayearnings());
                    /**
                     *判断  如果不是从里面 进行加载   和今天写得有收益   显示动画
                     */
                    if (!isRestart && Float.parseFloat(getMoney) != 0) {
                        // Deferred by 500 ms so the popup is shown after the window is ready;
                        // onDestroy removes this callback if it is still pending.
                        animationHandler.postDelayed(animationRunnable, 500);
                    }
                    // Numbers are written whether or not the popup is scheduled.
                    setBenefitsView();
                }
            }

            @Override
            public void onError(Throwable e) {
                if(!isDestroy){
                    Util.toastErr(EarningsManagementActivity.this,e);
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void setBenefitsView() {
        // String concatenation turns the numeric values into text for display.
        earningsManagement_earnimgsNumber_textView.setText(""+getUserBenefits.getTodayearnings());
        earningsManagement_accumulatedEarningsNumber_textView.setText(""+getUserBenefits.getSumrevenue());
        earningsManagement_accountBalanceNumber_textView.setText(""+getUserBenefits.getBalance());
    }

    private void initView() {
        earningsManagement_earnimgsNumber_textView = findViewById(R.id.earningsManagement_earnimgsNumber_textView);
        earningsManagement_accumulatedEarningsNumber_textView = findViewById(R.id.earningsManagement_accumulatedEarningsNumber_textView);
        earningsManagement_accountBalanceNumber_textView = findViewById(R.id.earningsManagement_accountBalanceNumber_textView);
        earningsManagement_withdrawDepositRecord_relativeLayout = findViewById(R.id.earningsManagement_withdrawDepositRecord_relativeLayout);
        earningsManagement_withdrawDeposit_relativeLayout = findViewById(R.id.earningsManagement_withdrawDeposit_relativeLayout);
        earningsManagement_earningsDetail_relativeLayout = findViewById(R.id.earningsManagement_earningsDetail_relativeLayout);
        earningsManagement_layout = (RelativeLayout) findViewById(R.id.earningsManagement_layout);
        earningsManagement_backKey_imageView = (ImageView) findViewById(R.id.earningsManagement_backKey_imageView);
        earnings_list= findViewById(R.id.earnings_list);
    }

    /**
     * One listener class serves all four targets and tells them apart by view id.
     */
    private void initClick() {
        earningsManagement_withdrawDeposit_relativeLayout.setOnClickListener(new MyClickListener());
        earningsManagement_withdrawDepositRecord_relativeLayout.setOnClickListener(new MyClickListener());
        earningsManagement_backKey_imageView.setOnClickListener(new MyClickListener());
        earningsManagement_earningsDetail_relativeLayout.setOnClickListener(new MyClickListener());
    }

    private class MyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.earningsManagement_backKey_imageView:
                    finish();
                    break;
                case R.id.earningsManagement_withdrawDeposit_relativeLayout:
                    // The balance goes along under the extra key "blance"; before benefits have
                    // loaded, 0 is sent.
                    goOtherActivity(ActivityManager.WITHDRAW_DEPOSIT_ACTIVITY, getUserBenefits != null ? getUserBenefits.getBalance() : 0);
                    break;
                case R.id.earningsManagement_withdrawDepositRecord_relativeLayout:
                    goOtherActivity(ActivityManager.WITHDRAW_DEPOSIT_RECORD_ACTIVITY);
                    break;
                case R.id.earningsManagement_earningsDetail_relativeLayout:
                    Intent intent=new Intent(EarningsManagementActivity.this,ReturnsDetailedActivity.class);
                    // Passes the whole fetched list, which is still null if the details request
                    // has not answered.
                    intent.putExtra("list",getReturnsDetaileds);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shows the earnings popup over the main layout with the flake-stop timer on.
     */
    private void initAnimation() {
        showPopWindows(earningsManagement_layout, getMoney, false);
    }

    private Runnable animationRunnable = new Runnable() {
        @Override
        public void run() {
            initAnimation();
        }
    };

    /**
     * Empty network hooks required by the base activity; this screen does nothing when
     * connectivity changes.
     */
    @Override
    public void noNet() {

    }

    @Override
    public void haveNet() {

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Set before the refetch, so returning from another screen refreshes figures without
        // replaying the popup.
        isRestart = true;
        //重新获取数据
        initEarningsManagementData();
    }

    private void goOtherActivity(String action) {
        startActivity(new Intent(action));
    }

    private void goOtherActivity(String action, double blance) {
        Intent intent = new Intent(action);
        intent.putExtra("blance", blance);
        startActivity(intent);
    }

    /**
     * @param v:接收动画的窗口view
     * @param moneyStr:接收金额
     * @param show:仅展示
     *                 退缩动画 和 掉落动画
     */
    private PopupWindow showPopWindows(final View v, final String moneyStr, boolean show) {
        // Inflated with no parent because the popup window becomes its parent.
        View view = getLayoutInflater().inflate(R.layout.red_view, null);
        TextView red_getmoney = (TextView) view.findViewById(R.id.red_getmoney);
        red_getmoney.setText(moneyStr+getResources().getString(R.string.money_txt));
        /**
         * 退缩动画
         */
        final LinearLayout red_container = (LinearLayout) view.findViewById(R.id.red_container);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.top_appear);
        //弹跳次数
        animation.setInterpolator(new CycleInterpolator(3f));
        view.setAnimation(animation);
        /**
         * 掉落动画
         */
        red_container.addView(flakeView);
        flakeView.addFlakes(8);
        // The flakes are drawn with no offscreen layer.
        flakeView.setLayerType(View.LAYER_TYPE_NONE, null);
        /**
         * 关闭按钮
         */
        view.findViewById(R.id.red_iknow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On close, flakes are removed first, then the popup shrinks and fades and is
                // dismissed at the end of that animation.
                if (red_container != null) {
                    red_container.removeAllViews();
                }
                setScaleAnimation(view);
            }
        });
        // A full-screen, focusable popup with a tinted background; outside touches are allowed to
        // close it.
        pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.half_color)));
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);
        pop.showAtLocation(v, Gravity.CENTER, 0, 0);
        // A background thread waits two seconds, then hops back to the UI thread, since the view
        // changes must run there.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                //睡两秒退缩
                try {
                    Thread.sleep(2000);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            red_container.removeAllViews();
                            flakeView.stop();

                        }
                    });

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        //开始动画
        if (!show) {
            thread.start();
        }
        final MediaPlayer player;
        // A new player is created and started for each popup, and released when it has played.
        player = MediaPlayer.create(EarningsManagementActivity.this, R.raw.receive_gold);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        // The sound plays on every call, whatever the value of show.
        player.start();
        // The popup is also kept in pop, which is what the close animation dismisses.
        return pop;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the flake animation in step with the activity lifecycle: it pauses in onPause and
        // resumes here.
        flakeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        flakeView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A popup still to come would show on a window that is gone.
        animationHandler.removeCallbacks(animationRunnable);
    }

    /**
     * 缩小消失动画
     *
     * @param v : view
     */
    private void setScaleAnimation(final View v) {
        // The listener sits on the scale animation; both parts last 1000 ms, so its end marks the
        // end of the whole effect.
        Animation.AnimationListener listenser = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The animation is cleared before the popup is dismissed, so the view does not
                // stay in its shrunken, transparent state.
                v.clearAnimation();
                if (pop != null) {
                    pop.dismiss();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
        // true makes both animations share the set's interpolator.
        AnimationSet set = new AnimationSet(true);
        AlphaAnimation alphaAni = new AlphaAnimation(1.0f, 0.0f);
        alphaAni.setDuration(1000);
        set.addAnimation(alphaAni);
        // Scales from full size to zero around the view's centre (0.5, 0.5 of its own size) while
        // the alpha fades from 1 to 0.
        ScaleAnimation scaleAni = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAni.setDuration(1000);
        scaleAni.setAnimationListener(listenser);
        set.addAnimation(scaleAni);
        v.startAnimation(set);
    }
}
