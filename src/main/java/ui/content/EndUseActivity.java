/*
 * Shows a trip summary after a ride ends. On creation it requests one trip record for the current
 * user and, when the record arrives, writes its fee, distance and a minutes or hours-and-minutes
 * duration into the text views. The same record, kept in info, feeds the details screen, which
 * receives its fields as string extras. Sharing takes a screenshot at click time, wraps it as a
 * share image and opens a full-screen picker whose five buttons map by index onto share_medias,
 * while shareListener shows a progress dialog during a share.
 */
package ui.content;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import baseframe.core.BaseActivity;
import baseframe.manager.ActivityManager;
import baseframe.manager.UserManager;
import baseframe.net.interactor.UserServiceImpl;
import baseframe.tools.Util;

import com.kaopudian.spbike.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.SocializeUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

import ui.modes.BaseDataObject;
import ui.modes.Mytrip;

public class EndUseActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout endUse_share_linearLayout;
    private LinearLayout endUse_mainTenance_linearLayout;
    private RelativeLayout endUse_goDetails_relativeLayout;
    private ImageView endUse_backKey_imageView;
    private TextView endUse_totalCostInfo_textView;
    private TextView endUse_useTime_textView;
    private TextView endUse_useDistance_textView;
    /**
     * Rebuilt by initMedia on every share click, so it holds the screenshot from the latest click;
     * share() sends whatever is stored here.
     */
    private UMImage image;
    /**
     * Created in onCreate before any share can start, then shown and closed by shareListener
     * around each share.
     */
    private ProgressDialog dialog;

    /***
     * 分享弹框
     **/
    private ImageView itinerarydetailsDialog_cannel_imageView;
    private LinearLayout itinerarydetailsDialog_shareWX_linearLayout;
    private LinearLayout itinerarydetailsDialog_sharePengYouQuan_linearLayout;
    private LinearLayout itinerarydetailsDialog_shareQQ_linearLayout;
    private LinearLayout itinerarydetailsDialog_shareQQKongJian_linearLayout;
    private LinearLayout itinerarydetailsDialog_shareWB_linearLayout;

    /**
     * Starts as an empty list in initData, so the details click can test isEmpty before the
     * response arrives; afterwards only element 0 is read.
     */
    private ArrayList<Mytrip> info;//行程列表

    /**
     * Index order matters: the dialog buttons call share(0) to share(4), which pick entries here,
     * so reordering this array changes which button goes to which target.
     */
    private SHARE_MEDIA[] share_medias = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE
            , SHARE_MEDIA.SINA};
    private ArrayList<SnsPlatform> platforms = new ArrayList<>();
    private Bitmap shareBitmap;//分享图片

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_end_use);

        dialog = new ProgressDialog(this);

        initPlatforms();
        // initData starts an asynchronous request whose callback writes into the text views bound
        // by initView, so those views must be bound by the time the response is handled.
        initData();
        initView();
        initClick();
    }

    //构造参与分享的平台列表
    private void initPlatforms() {
        // Cleared first so a repeated call does not add the five platforms a second time.
        platforms.clear();
        platforms.add(SHARE_MEDIA.WEIXIN.toSnsPlatform());
        platforms.add(SHARE_MEDIA.WEIXIN_CIRCLE.toSnsPlatform());
        platforms.add(SHARE_MEDIA.QQ.toSnsPlatform());
        platforms.add(SHARE_MEDIA.QZONE.toSnsPlatform());
        platforms.add(SHARE_MEDIA.SINA.toSnsPlatform());
    }

    //分享图片内容
    private void initMedia() {
        // The screenshot is taken at click time, so it shows the screen as it is then, including
        // the trip figures once they have loaded.
        shareBitmap = Util.takeScreenShot(this);
        image = new UMImage(this, shareBitmap);//屏幕截图
        image.setTitle("欢迎使用四平公共自行车");
        image.setThumb(new UMImage(this, R.mipmap.ic_launcher_app));
        image.setDescription("共享单车，邀请您的加入");
    }

    //分享图片
    private void share(int position) {
        // position must be 0 to 4 to index share_medias; progress and outcome are reported to
        // shareListener.
        new ShareAction(this).withMedia(image)
                .setPlatform(share_medias[position])
                .setCallback(shareListener)
                .share();
    }

    //分享回调
    private UMShareListener shareListener = new UMShareListener() {
        // Start shows the progress dialog, and each of the three ending callbacks (result, error,
        // cancel) closes it, so no outcome leaves it on screen.
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            SocializeUtils.safeShowDialog(dialog);
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            SocializeUtils.safeCloseDialog(dialog);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            SocializeUtils.safeCloseDialog(dialog);
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            SocializeUtils.safeCloseDialog(dialog);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every activity result on to the share library so it can complete a share that
        // returns from another app and report it to shareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    //分享弹框
    private void showShareDialog() {
        // Each call inflates a new view and rebinds the dialog fields, so those fields always
        // refer to the most recently shown picker.
        AlertDialog.Builder builder = new AlertDialog.Builder(EndUseActivity.this, R.style.Dialog_Fullscreen);
        View view = getLayoutInflater().inflate(R.layout.itinerarydetails_share_dialog, null);

        itinerarydetailsDialog_cannel_imageView = (ImageView) view.findViewById(R.id.itinerarydetailsDialog_cannel_imageView);
        itinerarydetailsDialog_shareWX_linearLayout = (LinearLayout) view.findViewById(R.id.itinerarydetailsDialog_shareWX_linearLayout);
        itinerarydetailsDialog_sharePengYouQuan_linearLayout = (LinearLayout) view.findViewById(R.id.itinerarydetailsDialog_sharePengYouQuan_linearLayout);
        itinerarydetailsDialog_shareQQ_linearLayout = (LinearLayout) view.findViewById(R.id.itinerarydetailsDialog_shareQQ_linearLayout);
        itinerarydetailsDialog_shareQQKongJian_linearLayout = (LinearLayout) view.findViewById(R.id.itinerarydetailsDialog_shareQQKongJian_linearLayout);
        itinerarydetailsDialog_shareWB_linearLayout = (LinearLayout) view.findViewById(R.id.itinerarydetailsDialog_shareWB_linearLayout);

        builder.setView(view);
        final AlertDialog aDialog = builder.create();
        aDialog.show();

        itinerarydetailsDialog_cannel_imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aDialog.dismiss();
            }
        });

        // Each target button dismisses the picker before sharing, and its share() index equals
        // that target's position in share_medias.
        itinerarydetailsDialog_shareWX_linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aDialog.dismiss();
                share(0);
            }
        });

        itinerarydetailsDialog_sharePengYouQuan_linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aDialog.dismiss();
                share(1);
            }
        });

        itinerarydetailsDialog_shareQQ_linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aDialog.dismiss();
                share(2);
            }
        });

        itinerarydetailsDialog_shareQQKongJian_linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aDialog.dismiss();
                share(3);
            }
        });

        itinerarydetailsDialog_shareWB_linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aDialog.dismiss();
                share(4);
            }
        });
    }

    private void initView() {
        endUse_share_linearLayout = (LinearLayout) findViewById(R.id.endUse_share_linearLayout);
        endUse_mainTenance_linearLayout = (LinearLayout) findViewById(R.id.endUse_mainTenance_linearLayout);
        endUse_goDetails_relativeLayout = (RelativeLayout) findViewById(R.id.endUse_goDetails_relativeLayout);
        endUse_backKey_imageView = (ImageView) findViewById(R.id.endUse_backKey_imageView);
        endUse_totalCostInfo_textView = (TextView) findViewById(R.id.endUse_totalCostInfo_textView);
        endUse_useTime_textView = (TextView) findViewById(R.id.endUse_useTime_textView);
        endUse_useDistance_textView = (TextView) findViewById(R.id.endUse_useDistance_textView);
    }

    private void initData() {
        int userid = UserManager.getInstance().getPersonalInfo().getUserid();//用户id
        String token = UserManager.getInstance().getPersonalInfo().getToken();//用户口令

        // Asks for a single row on page one; onNext reads only element 0 of the returned list.
        int rows = 1;
        int page = 1;
        info = new ArrayList<>();

        UserServiceImpl.getInstance().getmytrip(userid, token,rows,page, new Observer<BaseDataObject<ArrayList<Mytrip>>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseDataObject<ArrayList<Mytrip>> arrayListBaseDataObject) {
                // Skips all view updates once the activity is flagged destroyed, since the
                // response can arrive after the screen has closed.
                if (!isDestroy) {
                    // Replaces the empty list set above, which lets the details click go through.
                    info = arrayListBaseDataObject.getInfo();
                    //费用
                    endUse_totalCostInfo_textView.setText("\u00A5" + info.get(0).getFee());
                    //里程
                    endUse_useDistance_textView.setText(info.get(0).getDistance() + getResources().getString(R.string.meter_txt));
                    //租赁时长
                    long transporTime = Long.parseLong(info.get(0).getEndtime()) - Long.parseLong(info.get(0).getStarttime());
                    // Start and end times are parsed as longs and their difference is divided by
                    // 60000 for whole minutes; up to and including 60 minutes shows minutes only,
                    // e.g. 3,600,000 gives 60 minutes.
                    if (transporTime / 60000 <= 60) {//不超过1小时
                        endUse_useTime_textView.setText(transporTime / 60000 + getResources().getString(R.string.minute_txt));
                    } else {//大于一小时
                        // Splits into hours and leftover minutes: for 5,400,000, 90 minutes gives
                        // 1 hour, then 5,400,000 minus 1*60*60000 leaves 1,800,000, which is 30
                        // minutes.
                        endUse_useTime_textView.setText((int) (transporTime / 60000 / 60) + getResources().getString(R.string.hour_txt)
                                + (transporTime - (int) (transporTime / 60000) / 60 * 60 * 60000) / 60000 + getResources().getString(R.string.minute_txt));
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                if (!isDestroy) {
                    // Errors are shown as a toast only while the activity is still alive.
                    Util.toastErr(EndUseActivity.this, e);
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }


    private void initClick() {
        endUse_backKey_imageView.setOnClickListener(this);
        endUse_goDetails_relativeLayout.setOnClickListener(this);
        endUse_mainTenance_linearLayout.setOnClickListener(this);
        endUse_share_linearLayout.setOnClickListener(this);
    }

    @Override
    public void noNet() {

    }

    @Override
    public void haveNet() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.endUse_backKey_imageView://返回
                finish();
                break;
            case R.id.endUse_goDetails_relativeLayout://详情
                if (info.isEmpty()) break;  // the trip has not loaded (yet)
                Intent intent = new Intent(this, ItineraryDetailsActivity.class);
                Bundle bundle = new Bundle();
                // The trip fields travel as string extras under these keys, so any reader of this
                // intent must use the same key names.
                bundle.putString("useid", info.get(0).getId());
                bundle.putString("bikenumber", info.get(0).getBikenumber());
                bundle.putString("fee", info.get(0).getFee());
                bundle.putString("starttime", info.get(0).getStarttime());
                bundle.putString("distance", info.get(0).getDistance());
                bundle.putString("endtime", info.get(0).getEndtime());
                intent.putExtras(bundle);
                startActivity(intent);
                // Finishing removes this summary from the back stack, so Back from the details
                // screen does not return here.
                finish();
                break;
            case R.id.endUse_mainTenance_linearLayout://维修保养
                // The page path reaches the web view activity through the pageUrl extra set in
                // goOtherActivity.
                goOtherActivity(ActivityManager.BASE_WEBVIEW_ACTIVITY, "/mainTenance.html");
                break;
            case R.id.endUse_share_linearLayout://分享
                // 分享弹框
                initMedia();
                showShareDialog();
                break;
        }
    }

    /**
     * 跳转到具体的Activity
     */
    private void goOtherActivity(String action) {
        // action is an intent action string that the system resolves to the matching activity.
        startActivity(new Intent(action));
    }

    /**
     * 跳转到具体的Activity
     */
    private void goOtherActivity(String action, String data) {
        // Starts an activity by action name and passes data under the pageUrl extra.
        Intent intent = new Intent(action);
        intent.putExtra("pageUrl", data);
        startActivity(intent);
    }
}
