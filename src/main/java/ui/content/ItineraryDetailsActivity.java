/*
 * Shows the details of one finished ride. Extras from the launching Intent fill the text views
 * with bike number, times, duration, cost and distance. A server request for the ride's track
 * points feeds an AMap drive-route search, and the first path it returns is drawn on the map.
 * onCreate fixes the order: the extras are read before the views that print them, the RouteSearch
 * exists before its listener is set, and the MapView is created only after it has been found. The
 * share icon captures a screenshot into a UMImage, then opens a dialog whose five buttons call
 * share with an index into share_medias.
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
import android.widget.TextView;

import baseframe.core.BaseActivity;
import baseframe.core.custom.ProgressHUD;
import baseframe.core.custom.RoundImageView;
import baseframe.manager.ActivityManager;
import baseframe.manager.UserManager;
import baseframe.net.interactor.UserServiceImpl;
import baseframe.tools.DateUtilsl;
import baseframe.tools.Util;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.bumptech.glide.Glide;
import com.kaopudian.spbike.R;
import com.kaopudian.spbike.gaode.DrivingRouteOverlay;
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
import java.util.List;

import ui.modes.BaseDataObject;
import ui.modes.Trajectory;

/**
 * desc:行程明细
 */
public class ItineraryDetailsActivity extends BaseActivity implements View.OnClickListener, RouteSearch.OnRouteSearchListener {


    private RoundImageView itineraryDetails_headImage_imageView;
    private TextView itineraryDetails_bikeNumber_textView, itineraryDetails_transporTime_textView, itineraryDetails_driveDistance_textView, itineraryDetails_totalCost_textView, itineraryDetails_bikeTime_textView, itineraryDetails_needHelp_textView;
    private ImageView backKeyImageView, itineraryDetails_share_imageView, itinerarydetailsDialog_cannel_imageView;
    private MapView mapView;


    /**
     * These hold raw Intent extras as strings. starttime and endtime are parsed in initView as
     * millisecond values, so both must be present and numeric, or Long.parseLong throws and
     * onCreate fails.
     */
    private String distance, useid, bikenumber, starttime, endtime, fee;

    private Bitmap shareBitmap; //分享图片
    private UMImage image;
    /**
     * The order matters here: share(location) indexes this array, and the dialog buttons pass 0
     * for WEIXIN through 4 for SINA.
     */
    private SHARE_MEDIA[] share_medias = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA};

    //友盟分享
    private ArrayList<SnsPlatform> platforms = new ArrayList<>();
    /**
     * This dialog shows while a share is in progress: shareListener opens it in onStart and closes
     * it on result, error or cancel.
     */
    private ProgressDialog dialog;
    //高德地图
    /**
     * 地图对象类
     */
    private AMap aMap = null;
    /**
     * 地图定位监听器
     */
    private LocationSource.OnLocationChangedListener mListener;

    /**
     * 路径规划
     */
    private RouteSearch mRouteSearch;
    private DriveRouteResult mDriveRouteResult;
    private DrivingRouteOverlay mDrivingRouteOverlay;
    private LatLonPoint mStartPoint, mEndPoint;
    /**
     * Holds the waypoints between the first and last track points; initData builds it and the
     * drive query receives it.
     */
    private List<LatLonPoint> list_latLatLonPoints = new ArrayList<>();
    /**
     * Passed as the drive mode of each DriveRouteQuery; nothing in this class changes it.
     */
    private int drivingMode = 0;

    /**
     * 定位相关
     */
    public AMapLocationClientOption mLocationOption = null;
    private AMapLocationClient mlocationClient;
    //分享弹窗
    private LinearLayout itinerarydetailsDialog_shareWX_linearLayout, itinerarydetailsDialog_sharePengYouQuan_linearLayout, itinerarydetailsDialog_shareQQ_linearLayout, itinerarydetailsDialog_shareQQKongJian_linearLayout, itinerarydetailsDialog_shareWB_linearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_itinerarydetails_layout);
        dialog = new ProgressDialog(this);
        initPlatforms(); // 初始化要分享到的平台

        // Must run before initView, which formats these extras into the text views.
        getData();
        /**
         * 路径规划
         */
        mRouteSearch = new RouteSearch(this);

        // initView assigns mapView, so it has to come before mapView.onCreate and initMap. It also
        // fetches aMap if aMap is still null.
        initView();
        mapView.onCreate(savedInstanceState);
        // initMap registers this activity as listener on the RouteSearch built just above, so it
        // must follow that construction.
        initMap();

        // Starts the asynchronous trajectory request; the route is drawn later, in
        // onDriveRouteSearched.
        initData();

        // Needs aMap, which initView has already obtained.
        setUpMap();
        initClick();
    }

    @Override
    public void noNet() {

    }

    @Override
    public void haveNet() {

    }

    /**
     * 获取传递的数据
     */
    private void getData() {
        distance = getIntent().getStringExtra("distance");
        useid = getIntent().getStringExtra("useid");
        bikenumber = getIntent().getStringExtra("bikenumber");
        starttime = getIntent().getStringExtra("starttime");
        endtime = getIntent().getStringExtra("endtime");
        fee = getIntent().getStringExtra("fee");


    }

    /**
     * 初始化AMap对象
     */
    private void initMap() {
        // Guarded because initView already fetched the map, so normally nothing happens here.
        if (aMap == null) {
            aMap = mapView.getMap();

        }
        //设置路径规划监听
        mRouteSearch.setRouteSearchListener(this);
    }

    /**
     * 开始搜索路径规划方案
     */
    public void searchRouteResult(LatLonPoint startPoint, LatLonPoint endPoint, List<LatLonPoint> list_latLatLonPoints) {

        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
        RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, drivingMode, list_latLatLonPoints, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
        // Returns at once. The result is delivered to onDriveRouteSearched on this activity,
        // because initMap registered it as the listener.
        mRouteSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setLogoBottomMargin(-50);// 隐藏logo
        uiSettings.setZoomControlsEnabled(false);// 不显示地图缩放控件
        // Sets a fixed starting zoom level of 16 before any route is known.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
    }

    /**
     * 调用moveCamera把可视区域移到指定位置
     */
    private void moveToPosition(double lat, double log) {
        // Recenters the map only; changeLatLng keeps the current zoom level.
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(lat, log)));
    }

    /**
     * 获取行程轨迹，并按轨迹点规划路线
     */
    private void initData() {
        // Stays visible until the response arrives. onNext and onError both dismiss it, but only
        // while the activity is not destroyed.
        ProgressHUD progressHUD = ProgressHUD.show(this, getResources().getString(R.string.please_wait_txt), true, true, null);
        // The identity and token come from the stored personal info, which must already be loaded,
        // since getPersonalInfo() is dereferenced directly.
        int userid = UserManager.getInstance().getPersonalInfo().getUserid();
        String token = UserManager.getInstance().getPersonalInfo().getToken();
        UserServiceImpl.getInstance().getTrajectory(userid, useid, token, new Observer<BaseDataObject<ArrayList<Trajectory>>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseDataObject<ArrayList<Trajectory>> arrayListBaseDataObject) {
                // When isDestroy is set the response is ignored, so neither views nor the map are
                // touched.
                if (!isDestroy) {
                    ArrayList<Trajectory> info = arrayListBaseDataObject.getInfo();
                    // 没有轨迹点时无法规划路线
                    if (info == null || info.isEmpty()) {
                        progressHUD.dismiss();
                        return;
                    }
                    // 构造 地理坐标点 并赋值
                    mStartPoint = new LatLonPoint(Double.parseDouble(info.get(0).getLatitude()), Double.parseDouble(info.get(0).getLongitude()));
                    // The last point becomes the destination; with a single point, start and end
                    // are the same coordinate. Coordinates arrive as strings, so a non-numeric
                    // value makes parseDouble throw inside onNext.
                    mEndPoint = new LatLonPoint(Double.parseDouble(info.get(info.size() - 1).getLatitude()), Double.parseDouble(info.get(info.size() - 1).getLongitude()));
                    // Waypoints are the points between the first and the last: with 2 or fewer
                    // none are added, and with 5 points indexes 1 to 3 are added.
                    for (int i = 1; i < info.size() - 1; i++) {
                        list_latLatLonPoints.add(new LatLonPoint(Double.parseDouble(info.get(i).getLatitude()), Double.parseDouble(info.get(i).getLongitude())));
                    }
                    // The waypoints go along with the start and end so that the planned route
                    // follows the recorded track.
                    searchRouteResult(mStartPoint, mEndPoint, list_latLatLonPoints);
                    // Dismissed as soon as the query is sent, not when the route is drawn.
                    progressHUD.dismiss();
                }
            }

            @Override
            public void onError(Throwable e) {
                if (!isDestroy) {
                    progressHUD.dismiss();
                    // Reports the failure through Util.toastErr; the map stays without a route.
                    Util.toastErr(ItineraryDetailsActivity.this, e);
                }
            }

            @Override
            public void onComplete() {

            }
        });

    }

    //点击事件
    private void initClick() {
        backKeyImageView.setOnClickListener(this);
        itineraryDetails_needHelp_textView.setOnClickListener(this);
        itineraryDetails_share_imageView.setOnClickListener(this);
    }

    private void initView() {
        itineraryDetails_share_imageView = (ImageView) findViewById(R.id.itineraryDetails_share_imageView);

        itineraryDetails_headImage_imageView = (RoundImageView) findViewById(R.id.itineraryDetails_headImage_imageView);
        itineraryDetails_needHelp_textView = (TextView) findViewById(R.id.itineraryDetails_needHelp_textView);
        mapView = (MapView) findViewById(R.id.itineraryDetails_map_mapView);
        backKeyImageView = (ImageView) findViewById(R.id.itineraryDetails_backKey_imageView);
        itineraryDetails_driveDistance_textView = (TextView) findViewById(R.id.itineraryDetails_driveDistance_textView);
        itineraryDetails_bikeTime_textView = (TextView) findViewById(R.id.itineraryDetails_bikeTime_textView);
        itineraryDetails_totalCost_textView = (TextView) findViewById(R.id.itineraryDetails_totalCost_textView);
        itineraryDetails_bikeNumber_textView = (TextView) findViewById(R.id.itineraryDetails_bikeNumber_textView);
        itineraryDetails_transporTime_textView = (TextView) findViewById(R.id.itineraryDetails_transporTime_textView);

        // Each label is the extra followed by a unit string resource, for example fee plus
        // money_txt. A missing extra is concatenated as the text "null".
        itineraryDetails_bikeNumber_textView.setText(getResources().getString(R.string.bikeNumber) + bikenumber);
        // Both ends are formatted from millisecond timestamps and joined with a dash.
        itineraryDetails_bikeTime_textView.setText(DateUtilsl.getDateToString(Long.parseLong(starttime)) + " — " + DateUtilsl.getDateToString(Long.parseLong(endtime)));//行程时间
        itineraryDetails_totalCost_textView.setText(fee + getResources().getString(R.string.money_txt));
        itineraryDetails_driveDistance_textView.setText(distance + getResources().getString(R.string.meter_txt));
        //计算行程耗时
        long transporTime = (Long.parseLong(endtime) - Long.parseLong(starttime));

        // Whole minutes come from integer division. Up to 60 minutes, including exactly 60, only
        // minutes are shown; for example 3,659,999 ms gives 60 and takes this branch.
        if (transporTime / (1000 * 60) <= 60) {
            itineraryDetails_transporTime_textView.setText(transporTime / (1000 * 60) + getResources().getString(R.string.minute_txt));
        } else {
            // Hours are minutes/60, and the remainder is the elapsed time minus whole hours, again
            // in minutes. For 5,400,000 ms: 90 minutes gives 1 hour, 5,400,000 − 1·60·60000 =
            // 1,800,000, and /60000 gives 30, so the result is 1 hour 30 minutes.
            itineraryDetails_transporTime_textView.setText((int) (transporTime / (1000 * 60) / 60) + getResources().getString(R.string.hour_txt) + (transporTime - (int) (transporTime / (1000 * 60)) / 60 * 60 * (60 * 1000)) / (60 * 1000) + getResources().getString(R.string.minute_txt));
        }

        // Fetches the map here as well, so aMap is set before initMap and setUpMap use it.
        if (aMap == null) {

            aMap = mapView.getMap();

        }
        //获取头像
        String headUrl = UserManager.getInstance().getPersonalInfo().getHeadportrait();
        // The avatar is loaded only when a URL exists; otherwise the view keeps its layout
        // default.
        if (headUrl != null)
            Glide.with(this)//下载图片
                    .load(headUrl).into(itineraryDetails_headImage_imageView);


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each lifecycle callback is forwarded to the MapView, as the AMap SDK requires for the
        // map to render and release its resources.
        mapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the map save its state into the bundle that onCreate later hands to
        // mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }

    //点击事件
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.itineraryDetails_backKey_imageView://退出
                finish();
                break;
            case R.id.itineraryDetails_share_imageView://分享
                // The screenshot is taken before the dialog opens, so the shared image shows the
                // details screen and not the dialog.
                initMedia();
                showShareDialog();
                break;
            case R.id.itineraryDetails_needHelp_textView://需要帮助
                // Opens the web view activity by its action string and passes a relative help page
                // path in the pageUrl extra.
                Intent needHelpIntent = new Intent(ActivityManager.BASE_WEBVIEW_ACTIVITY);
                needHelpIntent.putExtra("pageUrl", "/help.html");
                startActivity(needHelpIntent);
                break;
            default:
                break;
        }

    }

    //--------------------友盟分享SDK-----------------------------
    private void initPlatforms() {
        // Clearing first means a repeated call does not add the five platforms twice; the order
        // matches share_medias.
        platforms.clear();
        platforms.add(SHARE_MEDIA.WEIXIN.toSnsPlatform());
        platforms.add(SHARE_MEDIA.WEIXIN_CIRCLE.toSnsPlatform());
        platforms.add(SHARE_MEDIA.QQ.toSnsPlatform());
        platforms.add(SHARE_MEDIA.QZONE.toSnsPlatform());
        platforms.add(SHARE_MEDIA.SINA.toSnsPlatform());
    }

    /**
     * 分享的信息设置
     */
    private void initMedia() {
        // A bitmap of the current screen; the title, thumbnail and description set below are
        // attached to this image.
        shareBitmap = Util.takeScreenShot(this);// 调用截屏方法
        image = new UMImage(this, shareBitmap);// 把内存中的bitmap转成UMImage对象

        image.setTitle("欢迎使用四平公共自行车");
        image.setThumb(new UMImage(this, R.mipmap.ic_launcher_app));
        image.setDescription("共享单车，邀请您的加入");
    }

    /**
     * 分享到share_medias中指定位置的平台
     */
    private void share(int location) {
        // location must be 0 to 4, or the array index throws. image must already be set by
        // initMedia, which onClick calls before opening the dialog.
        new ShareAction(this).withText("")
                .withMedia(image)
                .setPlatform(share_medias[location])
                .setCallback(shareListener)
                .share();
    }

    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            // safeShowDialog and safeCloseDialog handle the progress dialog, so each outcome of a
            // share (result, error or cancel) closes it.
            SocializeUtils.safeShowDialog(dialog);
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            SocializeUtils.safeCloseDialog(dialog);

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            SocializeUtils.safeCloseDialog(dialog);

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            SocializeUtils.safeCloseDialog(dialog);

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results coming back from the platform apps to the share SDK, so it can finish the
        // share flow and report through shareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 显示分享弹窗
     */
    private void showShareDialog() {

        // Each tap inflates a new dialog and view, and the dialog view fields are reassigned each
        // time.
        AlertDialog.Builder builder = new AlertDialog.Builder(ItineraryDetailsActivity.this, R.style.Dialog_Fullscreen);
        View view = getLayoutInflater().inflate(R.layout.itinerarydetails_share_dialog, null);
        itinerarydetailsDialog_cannel_imageView = (ImageView) view.findViewById(R.id.itinerarydetailsDialog_cannel_imageView);
        itinerarydetailsDialog_shareWX_linearLayout = (LinearLayout) view.findViewById(R.id.itinerarydetailsDialog_shareWX_linearLayout);
        itinerarydetailsDialog_sharePengYouQuan_linearLayout = (LinearLayout) view.findViewById(R.id.itinerarydetailsDialog_sharePengYouQuan_linearLayout);
        itinerarydetailsDialog_shareQQ_linearLayout = (LinearLayout) view.findViewById(R.id.itinerarydetailsDialog_shareQQ_linearLayout);
        itinerarydetailsDialog_shareQQKongJian_linearLayout = (LinearLayout) view.findViewById(R.id.itinerarydetailsDialog_shareQQKongJian_linearLayout);
        itinerarydetailsDialog_shareWB_linearLayout = (LinearLayout) view.findViewById(R.id.itinerarydetailsDialog_shareWB_linearLayout);
        builder.setView(view);
        // aDialog is final so the anonymous click listeners below can close it.
        final AlertDialog aDialog = builder.create();
        aDialog.show();

        itinerarydetailsDialog_cannel_imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aDialog.dismiss();
            }
        });

        itinerarydetailsDialog_shareWX_linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each share button closes the dialog first, then shares to the platform at its
                // index; here that is WEIXIN.
                aDialog.dismiss();
                share(0);
            }
        });

        itinerarydetailsDialog_sharePengYouQuan_linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aDialog.dismiss();
                // Index 1 is WEIXIN_CIRCLE in share_medias.
                share(1);
            }
        });

        itinerarydetailsDialog_shareQQ_linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aDialog.dismiss();
                // Index 2 is QQ.
                share(2);
            }
        });

        itinerarydetailsDialog_shareQQKongJian_linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aDialog.dismiss();
                // Index 3 is QZONE.
                share(3);
            }
        });

        itinerarydetailsDialog_shareWB_linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aDialog.dismiss();
                // Index 4 is SINA, the last entry; a larger index would fall outside the array.
                share(4);
            }
        });
    }


    /**
     * Only drive routes are searched in this class, so the bus, walk and ride callbacks stay
     * empty.
     */
    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {

        // Nothing is drawn when the result or its path list is null or empty.
        if (result != null && result.getPaths() != null) {
            if (result.getPaths().size() > 0) {
                mDriveRouteResult = result;
                // Only the first returned path is drawn.
                final DrivePath drivePath = mDriveRouteResult.getPaths()
                        .get(0);
                // Clearing the map first removes any route or marker drawn earlier, so it does not
                // stay beside the new one.
                aMap.clear();// 清理地图上的所有覆盖物
                mDrivingRouteOverlay = new DrivingRouteOverlay(
                        this, aMap, drivePath,
                        result.getStartPos(),
                        result.getTargetPos());
                mDrivingRouteOverlay.removeFromMap();
                mDrivingRouteOverlay.setRouteWidth(10);
                // The width is set before addToMap so the drawn line uses it; zoomToSpan is called
                // after the overlay has been added to the map.
                mDrivingRouteOverlay.addToMap();
                mDrivingRouteOverlay.zoomToSpan();
            }
        }
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

    }
}
