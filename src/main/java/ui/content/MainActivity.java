/*
 * Main map screen of a bike-sharing client: it centres an AMap map on the user, shows nearby bikes
 * or stations as markers, and runs reservation, Bluetooth unlocking, temporary parking and
 * settlement of a ride. Server calls go through UserServiceImpl observers, and every observer
 * returns early once isDestroy is set. The lock is reached through BluetoothLeService, whose GATT
 * broadcasts arrive in mGattUpdateReceiver. An unlock runs in this order: scan result,
 * getVehicleMAC, LE scan in addDevice, service binding, an 81 status packet that triggers
 * requestUnlock, sendUnlockCommand, and finally the 82 success packet that posts unlockRunnable.
 * Boolean fields such as isNormal, isAppnoitmentState, isRiding, isStopBikeState, isTemporary,
 * connectState and runTime record the active phase; click handlers, receivers, timers and
 * background threads read them together with the latest lat and lon.
 */
package ui.content;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import base.component.GApplication;

import baseframe.config.Configs;
import baseframe.core.BaseActivity;
import baseframe.core.GLinearLayout;
import baseframe.core.GRelativeLayout;
import baseframe.core.custom.CustomDrawerLayout;
import baseframe.core.custom.ProgressHUD;
import baseframe.core.custom.RoundImageView;
import baseframe.core.custom.ShowDialogShare;
import baseframe.core.custom.StopBikeDialog;
import baseframe.core.custom.TakeCarDialog;
import baseframe.core.custom.red.UnlockDialog3;
import baseframe.manager.ActivityManager;
import baseframe.manager.SocketManager;
import baseframe.manager.UserManager;
import baseframe.net.interactor.UserServiceImpl;
import baseframe.tools.BluetoothUtil;
import baseframe.tools.FileUtil;
import baseframe.tools.Log;
import baseframe.tools.ReadUtil;
import baseframe.tools.Util;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.bumptech.glide.Glide;
import com.kaopudian.spbike.R;
import com.kaopudian.spbike.gaode.WalkRouteOverlay;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import ui.modes.BaseData;
import ui.modes.BaseDataObject;
import ui.modes.BikeInfo;
import ui.modes.PersonalInfo;
import ui.modes.SiteBikeReservation;
import ui.modes.SiteLocation;
import ui.modes.UnlockSave2;
import ui.modes.UserLoginInfo;
import ui.modes.VehicleLocation;
import ui.modes.VehicleMAC;
import ui.modes.Vehiclereservation;
import ui.service.BluetoothLeService;
import ui.service.SendNotifactionService;

/**
 * The lint suppression covers the many anonymous Handler subclasses declared in this class. The
 * activity is itself the map's LocationSource, camera, marker, route-search and location listener,
 * so the map calls activate and deactivate, onCameraChange records the screen centre, and
 * onWalkRouteSearched receives walking routes started by showNative.
 */
@SuppressLint("HandlerLeak")
public class MainActivity extends BaseActivity implements LocationSource,
		AMap.OnCameraChangeListener, AMap.OnMarkerClickListener,
		Camera.OnZoomChangeListener, LocationSource.OnLocationChangedListener,
		RouteSearch.OnRouteSearchListener, AMapLocationListener {
	/**
	 * The map view's lifecycle is forwarded by hand from onCreate, onResume, onPause,
	 * onSaveInstanceState and onDestroy; each forward must stay in step with the activity's
	 * callback or the map stops drawing.
	 */
	private MapView mapView;
	private RelativeLayout main_mapview_layout;
	private ImageView main_menu_btn;
	/**
	 * Fetched lazily in initMap. onMarkerClick checks it for null, but most other methods assume
	 * initMap has already run from onCreate.
	 */
	private AMap aMap = null;
	/**
	 * Listener that the map hands over in activate; passing fixes to it draws the position dot.
	 * deactivate sets it back to null, and onLocationChanged(Location) dereferences it without a
	 * check.
	 */
	private LocationSource.OnLocationChangedListener mListener;
	/**
	 * Created in onCreate with mLocationListener attached, then configured and started by
	 * setUpMap. activate only builds a new client when this field is null.
	 */
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;
	private GRelativeLayout main_iner_RelativeLayout;
	/**
	 * Offline banner: noNet makes it visible and haveNet hides it.
	 */
	private LinearLayout main_net_state_layout;
	private TextView main_left_username, main_left_userid;
	private RoundImageView main_left_icon;
	private Button main_left_reputation_btn;

	private ImageView main_search_btn;// 搜索
	private TextView main_text_danche;// 单车
	private TextView main_text_zhandian;// 站点
	private ImageView main_native_line;// 底部滑动线

	private ImageView main_customer_service_btn;// 客服按钮
	private ImageView main_location_btn;// 定位按钮
	private ImageView main_refresh_btn;// 刷新按钮

	private GLinearLayout main_sweeplock_btn;// 扫码用车
	private GLinearLayout main_adopt_btn;

	/**
	 * True while no ride is under way or the bike is temporarily locked. UnLockSuccess and a
	 * successful restoreVehicleStatu set it false; requestLock and resetStopView set it back to
	 * true.
	 */
	private boolean isStopBikeState = true;
	/**
	 * One-shot gate: the first successful fix centres the map and loads bikes or the route, then
	 * clears this flag, so later fixes (every 2000 ms) move only the dot and never the camera.
	 */
	private boolean canLocation = true;
	/**
	 * Eligibility flags for scanning and reserving. isLogin comes from the cached login info; the
	 * other three are filled by requestPersonalInfo.
	 */
	private boolean isLogin, isHaveDeposit, isAuthentication, isHaveBalance;
	/**
	 * While true, the background thread uploads the position every 20 seconds, marker taps are
	 * ignored, and a Bluetooth drop or adapter restart starts a new LE scan.
	 */
	private boolean isRiding;
	private LinearLayout main_appointment_layout;
	/**
	 * Set when a reservation exists on the server, by requestVehicleReservation,
	 * requestSiteBikeReservation or a restored usetype 1. While it is set, map taps and the back
	 * key leave the panel open.
	 */
	private boolean isAppnoitmentState;// 是否预约了
	/**
	 * Guards main_appointment_layout, so the shared panel is added only once by
	 * showAppointmentView and removed only once by cancleAppnoitment.
	 */
	private boolean isShowAppointmenView;// 是否展示了预约布局
	/**
	 * Holds only the marker added last; the full set lives in markers.
	 */
	private Marker nearbyMarker;// 附近所有车辆
	private View appointmentView;
	private View stopBikeView;
	private Button main_appointment_btn, main_desterilize_button;// 预约按钮,//解锁管车
	private TextView main_current_location_txt,
			main_distance_or_reservation_txt,
			main_distance_rice_or_residual_reservation_txt,
			main_walk_or_bicycle_number_txt, main_whenabouts_or_number_txt,
			main_per_hour_or_bell_txt;
	private LinearLayout main_money_or_bellimg_layout;

	private String token;
	private int userId;
	/**
	 * Number of the bike being unlocked or ridden. addDevice compares each scanned device name
	 * against it, and the lock, temporary-lock and upload requests send it.
	 */
	private String rideBikeNumeber, appointmentBikenumber, temporaryHint;
	/**
	 * Lock MAC address. When it is null, the connect and password code falls back to the MAC that
	 * UserManager stored after the last successful unlock.
	 */
	private String mDeviceAddress;
	/**
	 * Server list of nearby bikes. initMarker adds one marker per entry in list order, so
	 * markers.get(i) matches vehicleLocations.get(i) and markerPosition indexes both.
	 */
	private ArrayList<VehicleLocation> vehicleLocations;
	private ArrayList<SiteLocation> siteLocations;
	/**
	 * lat and lon hold the latest fix written by mLocationListener. The ride ticker thread, the
	 * upload thread and the timer tasks read them. bikeLat and bikeLon hold the reserved bike's
	 * position, used for the address lookup.
	 */
	private double lat, lon, bikeLat, bikeLon;
	/**
	 * Straight-line metres between lastL and the current fix, computed and sent on each upload.
	 */
	private float distance;
	/**
	 * Ride start in seconds, in the same unit as Util.getCurrentDateWithSecond, so ride duration
	 * is now minus startTime. Server start times arrive in milliseconds and are divided by 1000
	 * before they are stored here.
	 */
	private int startTime;
	private int markerPosition;// 点击的是第几个大头针图标
	// 登陆请求
	private static final int REQUEST_LOGIN_CODE = 2;
	// 解锁对话框
	private UnlockDialog3 unlockDialog;
	// 点击解锁，扫码，手动输入编号的返回值
	private static final int REQUEST_SCAN_CODE = 0;
	/**
	 * REQUEST_SCAN_CODE is also used as the request code for permission prompts; permission
	 * results are delivered apart from onActivityResult, so the two uses do not meet there.
	 */
	private static final int REQUEST_SEARCH_CODE = 1;
	private View main_below_end_of_the_billing_view;

	// 临停Dialog
	private StopBikeDialog stopBikeDialog;

	/**
	 * True when no reservation or ride was restored from the server. It decides whether the first
	 * fix loads vehicles and whether showNative routes to the tapped marker or to endPosition.
	 */
	private boolean isNormal = true;
	private TakeCarDialog takeCarDialog;
	private TextView main_cuont_time_txt, main_distance_txt, main_cost_txt,
			main_ride_bike_number;
	private TextView can_not_settlement;
	private LinearLayout main_end_of_the_billing_linearLayout;

	private TextView main_title_siping;
	/**
	 * Measured size of the map layout, taken in setCenterImg to position the centre pin.
	 */
	int heightPixels, widthPixels;

	/**
	 * Filled by this activity's own onLocationChanged(AMapLocation) and handed to the search
	 * screen as its starting point.
	 */
	private String locationAddress;
	private double locationLatitude, locationLongitude;

	/**
	 * Keeps the one-second ride ticker started in setStopBikeView alive; requestLock clears it,
	 * which stops every running ticker.
	 */
	private boolean runTime;
	/**
	 * lastL is the position at the previous upload, so each upload sends only the new segment.
	 * statrtL is where the ride began, and the ride panel shows the straight-line distance from
	 * it.
	 */
	private LatLng lastL, statrtL;
	private TextView temporary_hint_txt;

	private boolean isUnlock;// 是否是开锁操作
	private boolean isStopUnlock;// 是否是，再次开锁操作
	private long successGIFDuration;// 开锁成功，GIF的播放时间

	/**
	 * Reservation countdown: the Timer runs MyTimerTask once a second, the task decrements
	 * secondLeft on the timer thread, and handler shows the value on the main thread.
	 */
	private Timer orderDownTimer;
	private int secondLeft;
	private MyTimerTask timerTask;
	private Handler handler;
	/**
	 * errorcode, status and unLockLength are copied from the lock's 81 or 83 packets and forwarded
	 * unchanged in the unlock and lock requests.
	 */
	private int errorcode;
	private int status;
	private int unLockLength;
	/**
	 * Decimal form of the phone bytes in the last 81 status packet. It is compared with the
	 * logged-in user's number to decide whether a ride should be settled automatically.
	 */
	private String lastuserPhoneNumber;
	/**
	 * Snapshot of an unlock request. It is stored after the 82 success packet and sent again by
	 * unlockAfter on later logins until the server answers retCode 1.
	 */
	private UnlockSave2 unlockSave;
	/**
	 * Decimal string made from bytes 16 and 17 of the last 81 packet. sendUnlockCommand parses it,
	 * so an 81 packet has to arrive before any unlock command is built.
	 */
	private String connectionCount;
	/**
	 * Set by the scan button and consumed by the next 81 status packet, which then calls
	 * requestUnlock; the flag is cleared first so one packet starts at most one unlock.
	 */
	private boolean unLock;// 是否是点击解锁，按钮开锁
	/**
	 * Reused 11-byte unlock frame: index 0 holds the command byte, 1 to 4 the password from
	 * MyCallEncrypt, 5 the action byte, and 6 onward the bytes ReadUtil.change derives from the
	 * phone number.
	 */
	private byte[] unlockBytes = new byte[11];
	// 选择临停还是结束用车
	private Button selectTemporaryOrEnd_temporary_button,
			selectTemporaryOrEnd_end_button;

	// 地图中心点坐标
	public static double cenLat;
	/**
	 * Static centre of the visible map, written on every camera move. Being static, the last value
	 * outlives this activity instance.
	 */
	public static double cenLon;

	/**
	 * Throttle for the refresh button: a click clears the flag and sends a message delayed 10000
	 * ms, and the handler below sets it back, so refreshes are at least 10 seconds apart.
	 */
	private static boolean isCanRefresh = true;
	private static Handler refreshHnadler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			isCanRefresh = true;
		}
	};

	/**
	 * Balance as text, passed to RechargeActivity under the extra key "blance". It stays "0" until
	 * personal info has loaded.
	 */
	private String blance = "0";
	/**
	 * 结算、开锁Progress
	 **/
	private ProgressHUD lockProgressHUD, unLockProgressHUD;

	/**
	 * 20-second unlock watchdog started by getVehicleMAC. The 82 reply and the error paths cancel
	 * it; if it fires, the Bluetooth attempt is torn down.
	 */
	private CountDownTimer unlockDownTimer;

	// 优惠券
	private boolean isShowTooCoupon;

	/**
	 * True when the MAC lookup reports bike type 3 or 4, the same types that notNormalState treats
	 * as station bikes.
	 */
	private boolean isSiteBike;

	// 判断是否联网
	@Override
	public void noNet() {
		// Overrides the BaseActivity hook. The null check covers a call that arrives before
		// initView has found the banner.
		if (main_net_state_layout != null) {
			main_net_state_layout.setVisibility(View.VISIBLE);
		}
		setNetworkMethod(this);
	}

	/**
	 * Counterpart of noNet: hides the banner once connectivity returns, and is also null-safe.
	 */
	@Override
	public void haveNet() {
		if (main_net_state_layout != null) {
			main_net_state_layout.setVisibility(View.GONE);
		}
	}

	// 快速登录
	private void fastLogin() {
		// Restores a session from the stored user id and token. With no stored login, no request
		// is sent and isLogin stays false.
		boolean isAlreadyLogin = UserManager.getInstance().isAlreadyLogin(this);
		if (isAlreadyLogin) {
			int userid = UserManager.getInstance().getLocationUserId(this);
			String locationToken = UserManager.getInstance().getLocationToken(
					this);
			UserServiceImpl.getInstance().fastLogin(userid, locationToken,
					new Observer<BaseDataObject<UserLoginInfo>>() {
						@Override
						public void onSubscribe(Disposable d) {

						}

						@Override
						public void onNext(
								BaseDataObject<UserLoginInfo> userLoginInfoBaseDataObject) {
							// Responses can arrive after the activity is destroyed; returning
							// early keeps the callback away from released views. Every observer in
							// this class starts with the same check.
							if (isDestroy) {
								return;
							}
							UserLoginInfo userLoginInfo = userLoginInfoBaseDataObject
									.getInfo();
							UserManager.getInstance().setUserLoginInfo(
									userLoginInfo);
							BikeInfo bikeInfo = userLoginInfoBaseDataObject
									.getBikeInfo();
							// A locally saved unlock record means an earlier unlock was never
							// confirmed by the server, so it is sent again before anything else.
							unlockSave = UserManager.getInstance().getUnlock(
									MainActivity.this);
							if (unlockSave != null) {
								unlockAfter();
							}
							// A null login info means the server did not accept the stored
							// session; the calls that depend on userId and token below are then
							// skipped.
							isLogin = userLoginInfo == null ? false : true;
							if (isLogin) {
								int usetype = userLoginInfo.getUsetype();
								userId = userLoginInfo.getUserid();
								token = userLoginInfo.getToken();
								requestPersonalInfo();
								requestCoupon();
								// A non-null bikeInfo means a reservation or ride is still open on
								// the server, and usetype tells notNormalState which one to
								// restore.
								if (bikeInfo != null) {
									notNormalState(bikeInfo, usetype);
								}
							}
						}

						@Override
						public void onError(Throwable e) {
							if (isDestroy) {
								return;
							}
						}

						@Override
						public void onComplete() {

						}
					});
		}
	}

	/**
	 * Rebuilds the screen for a reservation or ride that was already open: usetype 1 restores the
	 * reservation countdown, 2 an active ride with Bluetooth reconnection, and 3 a temporarily
	 * locked ride showing the reunlock button. Any other usetype only recolours the tabs.
	 */
	private void notNormalState(BikeInfo bikeInfo, int usetype) {
		{// 颜色的处理
			// Types 1 and 2 select the bike tab and types 3 and 4 the station tab. The underline's
			// left margin is its own width times the tab index; with a 120 px underline, the
			// station tab gets a margin of 120.
			int type = bikeInfo.getType();
			if (type == 1 || type == 2) {
				resetTextColor();
				main_text_danche.setTextColor(getResources().getColor(
						R.color.color_line));
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) main_native_line
						.getLayoutParams();
				lp.leftMargin = main_native_line.getWidth() * 0;
				main_native_line.setLayoutParams(lp);
			} else if (type == 3 || type == 4) {
				resetTextColor();
				main_text_zhandian.setTextColor(getResources().getColor(
						R.color.color_line));
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) main_native_line
						.getLayoutParams();
				lp.leftMargin = main_native_line.getWidth() * 1;
				main_native_line.setLayoutParams(lp);
			}
		}
		if (usetype == 1) {// 预约车状态
			isNormal = false;
			isAppnoitmentState = true;
			mDeviceAddress = bikeInfo.getMac();
			appointmentBikenumber = bikeInfo.getBikenumber();

			// The reservation lasts 15 minutes, so the remaining time is 900000 ms minus the
			// elapsed seconds times 1000. Reserved 300 s ago, that gives 600000 ms, shown as 600
			// seconds. If more than 15 minutes have passed, the value is negative and the first
			// countdown tick cancels the reservation.
			int curTime = Util.getCurrentDateWithSecond();
			// This local startTime is the reservation start and shadows the ride start field.
			int startTime = (int) (bikeInfo.getStarttime() / 1000);
			bikeLon = bikeInfo.getLon();
			bikeLat = bikeInfo.getLat();
			endPosition = new LatLonPoint(bikeLat, bikeLon);
			// endPosition must be set before this panel and any route search, because with
			// isNormal false showNative walks to endPosition.
			setAppointmentView(15 * 60 * 1000 - (curTime - startTime) * 1000);
			showAppointmentView(appointmentView);
			showAppointmentMarker(bikeInfo.getLat(), bikeInfo.getLon(),
					bikeInfo.getType());
		} else if (usetype == 2) {
			// Riding state is restored before the Bluetooth scan, so addDevice can match
			// rideBikeNumeber and later packets see isRiding.
			isRiding = true;
			runTime = true;
			// Uploads measure from the latest fix held in lat and lon, while ride distance is
			// measured from the server's start point statrtL.
			lastL = new LatLng(lat, lon);
			isStopBikeState = false;
			mDeviceAddress = bikeInfo.getMac();
			rideBikeNumeber = bikeInfo.getBikenumber();
			// The server start time is in milliseconds; dividing by 1000 matches the seconds used
			// by the ticker in setStopBikeView.
			this.startTime = (int) (bikeInfo.getStarttime() / 1000);
			statrtL = new LatLng(bikeInfo.getLat(), bikeInfo.getLon());
			initStopBikeView();
			setStopBikeView();
			showStopBikeView(stopBikeView);
			temporary_hint_txt.setVisibility(View.VISIBLE);
			// istop equal to 1 selects the "no temporary parking" hint; any other value selects
			// the "temporary parking supported" hint.
			if (bikeInfo.getIstop() != 1) {
				temporaryHint = getResources().getString(
						R.string.support_temporary_txt);
			} else {
				temporaryHint = getResources().getString(
						R.string.nonsupport_temporary_txt);
			}
			temporary_hint_txt.setText(temporaryHint);
			// Scans for the ridden bike so the lock can be reached again. The HUD is closed by
			// scanLeDevice(false) after a match or by scanRunnable after the 20-second timeout.
			scanLeDevice(true);
			bluetoothConnectPro = ProgressHUD.show(this, "蓝牙连接中", true, true,
					null);
			// The state receiver is only registered while a ride is active, and requestLock
			// unregisters it. The post runs the registration on the main queue.
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					registerReceiver(bluetoothStateReceiver,
							Configs.bluetoothIntentFilter());
				}
			});
		} else if (usetype == 3) {
			// usetype 3 is a temporary stop: no uploads run, the timer keeps counting from the
			// original start, and stopBike shows the reunlock button.
			isRiding = false;
			runTime = true;
			isStopBikeState = true;
			rideBikeNumeber = bikeInfo.getBikenumber();
			statrtL = new LatLng(bikeInfo.getLat(),bikeInfo.getLon());
			this.startTime = (int) (bikeInfo.getStarttime()/1000);
			initStopBikeView();
			setStopBikeView();
			showStopBikeView(stopBikeView);
			stopBike();
		}

	}

	// 预约时的车辆Marker
	private void showAppointmentMarker(double lat, double lon, int type) {
		// Each bike type has its own icon resource; any type outside 1 to 4 leaves mBitmap null.
		Bitmap mBitmap = null;
		switch (type) {
		case 1:
			mBitmap = BitmapFactory.decodeResource(getResources(),
					R.mipmap.zixingche);
			break;
		case 2:
			mBitmap = BitmapFactory.decodeResource(getResources(),
					R.mipmap.zhuliche);
			break;
		case 3:
			mBitmap = BitmapFactory
					.decodeResource(getResources(), R.mipmap.zxczd);

			break;
		case 4:
			mBitmap = BitmapFactory
					.decodeResource(getResources(), R.mipmap.zlczd);

			break;
		}
		// The marker goes into markers so that later clears through that list also remove it.
		markers.add(aMap.addMarker(new MarkerOptions()
				.position(new LatLng(lat, lon))
				.icon(BitmapDescriptorFactory.fromBitmap(mBitmap))
				.perspective(true).draggable(true)));
	}

	/**
	 * init view
	 */
	private void initView() {
		// Looks up every view and attaches a click listener. Only the two tab listeners get an
		// index (0 for bikes, 1 for stations), which clickBicycleOrSite uses to move the
		// underline.
		main_title_siping = (TextView) findViewById(R.id.main_title_siping);
		TextPaint paint = main_title_siping.getPaint();
		// 设置文字是否加粗
		paint.setFakeBoldText(true);
		main_iner_RelativeLayout = (GRelativeLayout) findViewById(R.id.main_RelativeLayout);
		main_net_state_layout = (LinearLayout) findViewById(R.id.main_net_state_layout);
		main_customer_service_btn = (ImageView) findViewById(R.id.main_customer_service_btn);
		main_location_btn = (ImageView) findViewById(R.id.main_location_btn);
		main_refresh_btn = (ImageView) findViewById(R.id.main_refresh_btn);
		main_appointment_layout = (LinearLayout) findViewById(R.id.main_appointment_layout);
		main_drawer = (CustomDrawerLayout) findViewById(R.id.main_drawer);
		mapView = (MapView) findViewById(R.id.main_mapview);
		main_mapview_layout = (RelativeLayout) findViewById(R.id.main_mapview_layout);
		main_center_location = (ImageView) findViewById(R.id.main_center_location);
		main_menu_btn = (ImageView) findViewById(R.id.main_menu_btn);
		main_search_btn = (ImageView) findViewById(R.id.main_search_btn);
		main_text_danche = (TextView) findViewById(R.id.main_text_danche);
		main_text_zhandian = (TextView) findViewById(R.id.main_text_zhandian);
		main_native_line = (ImageView) findViewById(R.id.main_native_line);
		main_sweeplock_btn = (GLinearLayout) findViewById(R.id.main_sweeplock_btn);
		main_adopt_btn = (GLinearLayout) findViewById(R.id.main_adopt_btn);

		main_left_menu_title = (RelativeLayout) findViewById(R.id.main_left_menu_title);
		main_left_icon = (RoundImageView) findViewById(R.id.main_left_icon);
		main_left_username = (TextView) findViewById(R.id.main_left_username);
		main_left_userid = (TextView) findViewById(R.id.main_left_userid);
		main_left_reputation_btn = (Button) findViewById(R.id.main_left_reputation_btn);

		// Each view gets its own MyClickListener instance, but onClick dispatches on the view id,
		// so the instances differ only in their tab index.
		main_left_menu_title.setOnClickListener(new MyClickListener());
		main_left_icon.setOnClickListener(new MyClickListener());
		main_left_reputation_btn.setOnClickListener(new MyClickListener());
		findViewById(R.id.main_left_mytrip_btn).setOnClickListener(
				new MyClickListener());
		findViewById(R.id.main_left_myinformation_btn).setOnClickListener(
				new MyClickListener());
		findViewById(R.id.main_left_mywallet_btn).setOnClickListener(
				new MyClickListener());
		findViewById(R.id.main_left_myClaim_btn).setOnClickListener(
				new MyClickListener());
		findViewById(R.id.main_left_mydiscount_btn).setOnClickListener(
				new MyClickListener());
		findViewById(R.id.main_left_invitefriends_btn).setOnClickListener(
				new MyClickListener());
		findViewById(R.id.main_left_useguide_btn).setOnClickListener(
				new MyClickListener());
		findViewById(R.id.main_left_setting_btn).setOnClickListener(
				new MyClickListener());

		main_menu_btn.setOnClickListener(new MyClickListener());
		main_text_danche.setOnClickListener(new MyClickListener(0));
		main_text_zhandian.setOnClickListener(new MyClickListener(1));
		main_sweeplock_btn.setOnClickListener(new MyClickListener());
		main_adopt_btn.setOnClickListener(new MyClickListener());
		main_search_btn.setOnClickListener(new MyClickListener());

		main_customer_service_btn.setOnClickListener(new MyClickListener());
		main_location_btn.setOnClickListener(new MyClickListener());
		main_refresh_btn.setOnClickListener(new MyClickListener());
	}
	/**
	 * Opens the socket connection only when SocketManager does not report one; setContext has to
	 * come before createNetWork and receiveNetWork.
	 */
	private void initSocket(){
		//启动socket
		if (!SocketManager.get_instaance().connectSuccess) {
			SocketManager.get_instaance().
					setContext(getBaseContext());

			//建立长连接
			SocketManager.
					get_instaance().
					createNetWork();
			//接受信息
			SocketManager.
					get_instaance().
					receiveNetWork();
		}
	}

	/**
	 * Waits for the next layout pass, because measured sizes are zero before it, then places the
	 * pin so that its bottom tip sits on the map centre. In a 1080x1600 layout with a 60x90 pin,
	 * the margins are 510 and 710, so the tip lands at (540, 800).
	 */
	private void setCenterImg() {
		ViewTreeObserver vto = main_mapview_layout.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The listener removes itself, so each call places the pin exactly once; the
				// callers call it again after the camera recentres.
				main_mapview_layout.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
				widthPixels = main_mapview_layout.getMeasuredWidth();
				heightPixels = main_mapview_layout.getMeasuredHeight();

				RelativeLayout.LayoutParams lytp = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				lytp.leftMargin = (widthPixels / 2)
						- (main_center_location.getWidth() / 2);
				lytp.topMargin = (heightPixels / 2)
						- main_center_location.getHeight();
				main_center_location.setLayoutParams(lytp);
			}
		});
	}

	/**
	 * init AMap
	 */
	private void initMap() {
		// Safe to call repeatedly: the map is fetched once and the listeners are simply set again.
		// mRouteSearch must already exist, which is why onCreate creates it before calling this.
		if (aMap == null) {
			aMap = mapView.getMap();
		}
		aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
			public void onMapLoaded() {
			}
		});
		mRouteSearch.setRouteSearchListener(this);
		aMap.setLocationSource(this);// 设置定位监听
		aMap.setMyLocationEnabled(true);
		aMap.setOnMarkerClickListener(this);
	}

	/**
	 * setUpMap
	 */
	private void setUpMap() {
		// Continuous high-accuracy location with address, repeated every 2000 ms. The activity
		// itself becomes the listener, and its onLocationChanged(AMapLocation) keeps the address
		// fields used by the search screen.
		mLocationOption = new AMapLocationClientOption();
		mLocationOption
				.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		mLocationOption.setNeedAddress(true);
		mLocationOption.setOnceLocation(false);
		mLocationOption.setWifiActiveScan(true);
		mLocationOption.setMockEnable(false);
		mLocationOption.setInterval(2000);
		mlocationClient.setLocationOption(mLocationOption);
		mlocationClient.startLocation();
		mlocationClient.setLocationListener(this);

		UiSettings uiSettings = aMap.getUiSettings();
		uiSettings.setLogoBottomMargin(-50);// 隐藏logo
		uiSettings.setZoomControlsEnabled(false);
		// With rotation and tilt gestures off, the camera stays flat and north-up.
		uiSettings.setRotateGesturesEnabled(false);
		uiSettings.setTiltGesturesEnabled(false);

		// Zoom 17 matches moveToPosition, so recentring does not change the scale.
		aMap.moveCamera(CameraUpdateFactory.zoomTo(17));
		// A map tap closes only the preview panel of a bike that has not been reserved; during a
		// reservation the tap does nothing, and the countdown panel stays open.
		aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng latLng) {
				if (!isAppnoitmentState && isShowAppointmenView) {
					cancleAppnoitment();
					removeOverlay();
					moveToPosition(lat, lon);
					setCenterImg();
				}
			}
		});
		aMap.setOnCameraChangeListener(this);

	}

	/**
	 * set style
	 */
	private void setBlueMap() {
		// Copies the style asset to external storage and points the map at that copy. The path
		// given to setCustomMapStylePath must match where FileUtil.writeToSDCardFile writes the
		// "style" folder.
		InputStreamReader isr = null;
		try {
			isr = new InputStreamReader(getAssets().open(
					"mystyle_sdk_1497577633_0100.data"));
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		BufferedReader br = new BufferedReader(isr);
		String line;
		StringBuilder builder = new StringBuilder();
		try {
			// readLine drops line terminators, so the copy is the asset text with its lines joined
			// together.
			while ((line = br.readLine()) != null) {
				builder.append(line);
			}
			br.close();
			isr.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		FileUtil.writeToSDCardFile("style", "mystyle_sdk_1497577633_0100.data",
				builder.toString(), true);

		aMap.setCustomMapStylePath(Environment.getExternalStorageDirectory()
				+ File.separator + "style" + "/" + "mystyle_sdk_1497577633_0100.data");
		aMap.setMapCustomEnable(true);
	}

	/**
	 * init Location
	 */
	private void initLocation() {
		// Uses a custom location icon with a transparent accuracy circle and stroke. The style is
		// applied three times; the map keeps the last one, with myLocationType(5).
		if (aMap != null) {
			MyLocationStyle locationStyle = new MyLocationStyle();
			locationStyle.myLocationIcon(BitmapDescriptorFactory
					.fromResource(R.mipmap.location));
			locationStyle.strokeColor(Color.argb(0, 0, 0, 0));
			locationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
			locationStyle.strokeWidth(3);
			aMap.setMyLocationEnabled(true);
			aMap.setMyLocationStyle(locationStyle);
			aMap.setMyLocationStyle(locationStyle
					.myLocationType(1));
			aMap.setMyLocationStyle(locationStyle
					.myLocationType(5));
			aMap.setMyLocationRotateAngle(180);
			aMap.getUiSettings().setMyLocationButtonEnabled(false);
			aMap.setMyLocationEnabled(true);
		}
	}

	/**
	 * init AppointmentView
	 */
	private void initAppointmentView() {
		// The panel is inflated once and reused. Both the reservation preview
		// (initReservationView) and the countdown (setAppointmentView) relabel the same TextViews,
		// which is why their names pair two meanings with "_or_".
		appointmentView = LayoutInflater.from(this).inflate(
				R.layout.appointment_view, null);
		main_current_location_txt = (TextView) appointmentView
				.findViewById(R.id.main_current_location_txt);
		main_distance_or_reservation_txt = (TextView) appointmentView
				.findViewById(R.id.main_distance_or_reservation_txt);
		main_distance_rice_or_residual_reservation_txt = (TextView) appointmentView
				.findViewById(R.id.main_distance_rice_or_residual_reservation_txt);
		main_walk_or_bicycle_number_txt = (TextView) appointmentView
				.findViewById(R.id.main_walk_or_bicycle_number_txt);
		main_whenabouts_or_number_txt = (TextView) appointmentView
				.findViewById(R.id.main_whenabouts_or_number_txt);
		main_per_hour_or_bell_txt = (TextView) appointmentView
				.findViewById(R.id.main_per_hour_or_bell_txt);
		main_money_or_bellimg_layout = (LinearLayout) appointmentView
				.findViewById(R.id.main_money_or_bellimg_layout);
		main_appointment_btn = (Button) appointmentView
				.findViewById(R.id.main_appointment_btn);

		main_appointment_btn.setOnClickListener(new MyClickListener());
		// Setting even a null listener makes the panel clickable, so taps on it are consumed by
		// the panel itself.
		appointmentView.setOnClickListener(null);
	}

	/**
	 * Stops the refresh button's spin started by refresh; called on both success and failure of
	 * the marker requests.
	 */
	private void setRefresh() {
		Util.clearAnimation(main_refresh_btn);
	}

	/**
	 * Turns the adapter on if needed. With no bound service it binds one, and onServiceConnected
	 * then connects; otherwise it connects at once to mDeviceAddress or to the stored MAC.
	 */
	private void connectBluetooth() {
		// 蓝牙连接
		if (!BluetoothUtil.isBluetoothEnabled()) {
			BluetoothUtil.turnOnBluetooth();
		}
		if (bluetoothLeService == null) {
			Intent gattServiceIntent = new Intent(this,
					BluetoothLeService.class);
			bindService(gattServiceIntent, mServiceConnection,
					BIND_AUTO_CREATE);

		} else {
			connectState = bluetoothLeService
					.connect(mDeviceAddress == null ? UserManager.getInstance()
							.getLocationMac(this) : mDeviceAddress);
			if (connectState) {
				Log.d("bluetooth", "====================蓝牙连接成功");
			}
		}

	}

	/**
	 * Called from the 82 success branch on the main thread, so runOnUiThread runs the block at
	 * once and successGIFDuration is set before unlockRunnable schedules its timer with it. It
	 * also marks both cached user objects as usetype 2, riding.
	 */
	public void UnLockSuccess() {
		removeOverlay();
		runTime = true;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					unlockDialog.setGIF(R.drawable.unlock_success);
					unlockDialog
							.setPrompt(getResources().getString(
									R.string.unlock_success_txt));
					successGIFDuration = unlockDialog.getDuration();
					Log.d("successGIFDuration:", successGIFDuration + "");
					isAppnoitmentState = false;
					isStopBikeState = false;
					UserManager.getInstance().getPersonalInfo()
							.setUsetype(2);
					UserManager.getInstance().getUserLoginInfo()
							.setUsetype(2);
				} catch (Exception e) {
				}

			}
		});

	}

	/**
	 * Shows the ride panel and starts a background ticker that wakes every 1000 ms until runTime
	 * is cleared or the activity is destroyed, posting the view updates to the main thread.
	 */
	private void setStopBikeView() {
		main_ride_bike_number.setText(rideBikeNumeber);
		main_desterilize_button.setVisibility(View.GONE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (runTime && !isDestroy) {
					try {
						Thread.sleep(1000);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								int curTime = Util.getCurrentDateWithSecond();
								// The elapsed seconds drive both the timer text and the fare:
								// countTime/60/60 + 1 charges one unit per started hour, so 3599 s
								// costs 1 and 3700 s costs 2.
								int countTime = curTime - startTime;
								main_cuont_time_txt.setText(Util
										.secToTime(countTime));
								LatLng curL = new LatLng(lat, lon);
								// Distance is a straight line from statrtL to the current fix, not
								// the path ridden.
								float distance = AMapUtils
										.calculateLineDistance(statrtL, curL);
								main_distance_txt.setText((int) distance
										+ getResources().getString(
												R.string.meter_txt));
								main_cost_txt
										.setText((countTime / 60 / 60 + 1)
												+ getResources().getString(
												R.string.money_txt));

							}
						});
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();

	}

	/**
	 * Creates the unlock dialog once, with a plain ColorDrawable window background; later calls
	 * reuse it.
	 */
	private void initDialog() {
		try {
			if (unlockDialog == null) {
				unlockDialog = new UnlockDialog3(this);
				unlockDialog.getWindow().setBackgroundDrawable(
						new ColorDrawable());
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The stop dialog is created once and shown again for each temporary lock by resetStopView.
	 */
	private void initStopBikeDialog() {
		if (stopBikeDialog == null) {
			stopBikeDialog = new StopBikeDialog(this);
		}
	}

	private void initTakeCarDialog() {

	}

	// 定位成功后回调函数
	public AMapLocationListener mLocationListener = new AMapLocationListener() {
		// Main location listener set in onCreate. Only error code 0 counts as a fix; any other
		// code is logged and nothing changes.
		@Override
		public void onLocationChanged(AMapLocation amapLocation) {
			if (amapLocation != null) {
				if (amapLocation.getErrorCode() == 0) {

					if (amapLocation != null) {// 定位成功回调信息，设置相关消息
						if (amapLocation.getErrorCode() == 0) {
							lat = amapLocation.getLatitude();// 获取纬度
							lon = amapLocation.getLongitude();// 获取经度

							// On the first fix only: centre the map, then load vehicles in normal
							// mode, or route to the reserved bike's endPosition when a reservation
							// was restored.
							if (canLocation) {
								moveToPosition(lat, lon);
								canLocation = false;
								if (isNormal) {
									requestVehicleLocation(lat, lon);
								} else {
									showNative();
								}
							}
							// Forwarding the fix to the map's listener draws the position dot; the
							// null check covers the gap after deactivate.
							if (mListener != null) {
								mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
							}

						} else {
							String errText = "failed to locate,"
									+ amapLocation.getErrorCode() + ": "
									+ amapLocation.getErrorInfo();
							Log.e("error", errText);

						}
					}
				} else {
					// 显示错误信息
					Log.e("AmapError",
							"location Error, ErrCode:"
									+ amapLocation.getErrorCode() + ", errInfo:"
									+ amapLocation.getErrorInfo());
				}
			}
		}

	};

	/**
	 * active
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		// Called by the map once setMyLocationEnabled(true) is set. onCreate creates
		// mlocationClient before initMap, so the client usually exists already; the branch below
		// only runs after deactivate has set it to null.
		mListener = listener;
		if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient(getApplicationContext());
			mLocationOption = new AMapLocationClientOption();
			// 设置定位模式为高精度模式
			mLocationOption
					.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			mlocationClient.setLocationOption(mLocationOption);
			mlocationClient.startLocation();
			mLocationOption.setOnceLocation(true);

		}
	}

	/**
	 * destory
	 */
	@Override
	public void deactivate() {
		// Stops and destroys the client and drops the option, so the next activate call builds a
		// fresh client.
		mListener = null;
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		mlocationClient = null;
		mLocationOption = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: the layout must exist before initView; mRouteSearch before initMap;
		// mapView.onCreate before the map is used; and the GATT receiver stays registered until
		// onDestroy.
		super.onCreate(savedInstanceState);
		TAG = getClass().getName();
		setContentView(R.layout.activity_main_layout);
		startNotifactionService();
		// A new instance starts with isLogin false, so the stored session is always tried here;
		// onResume reads the cached login again later.
		if (!isLogin) {
			fastLogin();
		}
		// mGattUpdateReceiver stays registered for the activity's whole life, because lock packets
		// may arrive during any phase.
		registerReceiver(mGattUpdateReceiver,
				Configs.makeGattUpdateIntentFilter());
		// Only coarse location is requested here; the call reuses REQUEST_SCAN_CODE as its request
		// code.
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat
					.requestPermissions(
							this,
							new String[] { Manifest.permission.ACCESS_COARSE_LOCATION },
							REQUEST_SCAN_CODE);
		}
		mRouteSearch = new RouteSearch(this);
		initView();
		setCenterImg();
		mlocationClient = new AMapLocationClient(getApplicationContext());
		mlocationClient.setLocationListener(mLocationListener);
		mapView.onCreate(savedInstanceState);// 地图需要
		initMap();
		setUpMap();
		setBlueMap();
		initLocation();
		initAppointmentView();
		// The upload thread is started once and ends on its own when isDestroy becomes true.
		thread.start();
		uiHandler = new Handler();
		// The adapter is kept for LE scans; scanLeDevice finishes the activity when it is null.
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
	}
	/**
	 * 启动通知service
	 */
	private void startNotifactionService() {
		// Starts the notification service as a started service, not a bound one, so it is
		// independent of this activity's bindings.
		startService(new Intent(this,SendNotifactionService.class));
	}

	// 请求个人信息
	private void requestPersonalInfo() {
		// Loads the profile into the drawer and derives the eligibility flags that the scan,
		// reserve and claim buttons check.
		UserServiceImpl.getInstance().getPersonalInfo(userId, token,
				new Observer<BaseDataObject<PersonalInfo>>() {
					@Override
					public void onSubscribe(Disposable d) {

					}

					@Override
					public void onNext(
							BaseDataObject<PersonalInfo> personalInfoBaseData) {
						if (isDestroy) {
							return;
						}
						PersonalInfo personalInfo = personalInfoBaseData
								.getInfo();
						UserManager.getInstance().setPersonalInfo(personalInfo);
						String headUrl = personalInfo.getHeadportrait();
						if (headUrl != null) {
							Glide.with(MainActivity.this).load(headUrl)
									.into(main_left_icon);
						}
						main_left_username.setText(personalInfo.getNickname());
						main_left_userid.setText(personalInfo.getPhonenumber());
						main_left_reputation_btn.setText(getResources()
								.getString(R.string.creditscore_txt)
								+ personalInfo.getCredit());
						// The flags are derived only for a logged-in user, so they stay false
						// until login.
						if (!isLogin) {
							return;
						}
						// Deposit counts as paid when cash is non-zero, and balance counts as
						// sufficient when it is at least 0: a balance of 0.0 passes, while -1.5
						// sends the scan button to RechargeActivity.
						isHaveDeposit = personalInfo.getCash() == 0 ? false
								: true;
						blance = String.valueOf(personalInfo.getBalance());
						isHaveBalance = personalInfo.getBalance() >= 0 ? true
								: false;
						isAuthentication = personalInfo.getAuthentication() == 1 ? true
								: false;
					}

					@Override
					public void onError(Throwable e) {
						if (isDestroy) {
							return;
						}
					}

					@Override
					public void onComplete() {

					}
				});
	}

	/**
	 * Markers currently on the map, in the order of the list they were built from. Every rebuild
	 * removes the old ones from the map before clearing this list.
	 */
	private ArrayList<Marker> markers = new ArrayList<>();

	// 请求附近车辆
	private void requestVehicleLocation(double lat, double lon) {
		// Requests vehicles of type 1 around the given point and replaces all markers with them.
		// The refresh spin stops whether the request succeeds or fails.
		UserServiceImpl.getInstance().getVehicleLocation(lat, lon, 1,
				new Observer<BaseDataObject<ArrayList<VehicleLocation>>>() {
					@Override
					public void onSubscribe(Disposable d) {

					}

					@Override
					public void onNext(
							BaseDataObject<ArrayList<VehicleLocation>> vehicleLocationsBaseData) {
						if (isDestroy) {
							return;
						}
						vehicleLocations = vehicleLocationsBaseData.getInfo();
						initMarker(vehicleLocations);
						setRefresh();
					}

					@Override
					public void onError(Throwable e) {
						if (isDestroy) {
							return;
						}
						setRefresh();
					}

					@Override
					public void onComplete() {

					}
				});
	}

	private void requestSiteLocation(double lat, double lon) {
		// Same flow as requestVehicleLocation, with type 2, for stations; initSiteMarker draws
		// them.
		UserServiceImpl.getInstance().getSiteLocation(lat, lon, 2,
				new Observer<BaseDataObject<ArrayList<SiteLocation>>>() {
					@Override
					public void onSubscribe(Disposable d) {

					}

					@Override
					public void onNext(
							BaseDataObject<ArrayList<SiteLocation>> arrayListBaseDataObject) {
						if (isDestroy) {
							return;
						}
						siteLocations = arrayListBaseDataObject.getInfo();
						initSiteMarker(siteLocations);
						setRefresh();
					}

					@Override
					public void onError(Throwable e) {
						if (isDestroy) {
							return;
						}
						setRefresh();
					}

					@Override
					public void onComplete() {

					}
				});
	}

	// 获取车辆MAC
	private void getVehicleMAC(String bikenumber) {
		// The 20-second watchdog starts before the MAC request, so the limit covers the lookup,
		// the scan and the connection. A null MAC starts no scan, and the watchdog then ends the
		// attempt.
		startUnlockDown();// 解锁计时
		UserServiceImpl.getInstance().getVehicleMAC(bikenumber, userId, token,
				new Observer<VehicleMAC>() {
					@Override
					public void onSubscribe(Disposable d) {

					}

					@Override
					public void onNext(VehicleMAC vehicleMAC) {
						if (isDestroy) {
							return;
						}
						mDeviceAddress = vehicleMAC.getMAC();
						// Types 3 and 4 mark a station bike, matching the station icons in
						// showAppointmentMarker.
						isSiteBike = vehicleMAC.getType() == 3||vehicleMAC.getType()==4?true:false;
						if (mDeviceAddress != null) {
							Log.d(TAG, "MAC地址为: " + vehicleMAC.getMAC());
							scanLeDevice(true);
						}
					}

					@Override
					public void onError(Throwable e) {
						if (isDestroy) {
							return;
						}
						// On a lookup error the dialog and the watchdog are both stopped, so no
						// timeout toast follows the error toast.
						unlockDialog.cancel();
						unlockDialog.dismiss();
						unlockDownTimer.cancel();
						Util.toastErr(MainActivity.this, e);
					}

					@Override
					public void onComplete() {

					}
				});
	}
	/**
	 * Replaces unlockDownTimer with a new 20-second countdown. Ticks are ignored; only onFinish
	 * acts.
	 */
	private void startUnlockDown(){
		unlockDownTimer=new CountDownTimer(20 * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				// On timeout it disconnects and closes the GATT service, closes the dialog, clears
				// connectState and unbinds. unbindService throws when nothing is bound, and the
				// catch absorbs it.
				try{
					if(bluetoothLeService!=null){
						bluetoothLeService.disconnect();
						bluetoothLeService.close();
					}
					if(unlockDialog!=null&&unlockDialog.isShowing()){
						unlockDialog.cancel();
						unlockDialog.dismiss();
					}
					connectState=false;

					Util.toToastAnimation(MainActivity.this,"开锁失败，请再次尝试");
					unbindService(mServiceConnection);
				}catch (Exception e){

				}


			}
		};
		unlockDownTimer.start();



	}

	// 预约单车
	private void requestVehicleReservation() {
		// The bike number comes from vehicleLocations at markerPosition, so this is valid only for
		// a marker built by initMarker. The request uses reservation type 1.
		appointmentBikenumber = vehicleLocations.get(markerPosition)
				.getBikenumber();
		UserServiceImpl.getInstance().vehiclereservation(appointmentBikenumber, userId, 1, token,
				new Observer<Vehiclereservation>() {
					@Override
					public void onSubscribe(Disposable d) {

					}

					@Override
					public void onNext(Vehiclereservation vehicleReservation) {
						if (isDestroy) {
							return;
						}
						// On success every marker except the reserved one is removed from the map,
						// and the reserved one stays visible.
						for (int i = 0; i < markers.size(); i++) {
							if (i != markerPosition) {
								markers.get(i).remove();
							}
						}
						isAppnoitmentState = true;
						UserManager.getInstance().getPersonalInfo()
								.setUsetype(1);
						UserManager.getInstance().getUserLoginInfo()
								.setUsetype(1);
						main_refresh_btn.setVisibility(View.GONE);
						// Vehicle coordinates come as strings and are parsed here; the site
						// variant gets doubles directly.
						bikeLon = Double.parseDouble(vehicleLocations.get(
								markerPosition).getLon());
						bikeLat = Double.parseDouble(vehicleLocations.get(
								markerPosition).getLat());
						// A new reservation gets the full 15 minutes, 900000 ms.
						setAppointmentView(15 * 60 * 1000);
					}

					@Override
					public void onError(Throwable e) {
						if (isDestroy) {
							return;
						}
						Util.toastErr(MainActivity.this, e);
					}

					@Override
					public void onComplete() {

					}
				});
	}

	// 预约站点单车
	private void requestSiteBikeReservation() {
		// Reserves at a station with type 2. The server chooses the bike, so its number is taken
		// from the reply, not from the list.
		String sitenumber = siteLocations.get(markerPosition).getSitenumber();
		UserServiceImpl.getInstance().requestSiteBikeReservation(sitenumber, userId, 2, token,
				new Observer<SiteBikeReservation>() {
					@Override
					public void onSubscribe(Disposable d) {

					}

					@Override
					public void onNext(SiteBikeReservation siteBikeReservation) {
						if (isDestroy) {
							return;
						}
						for (int i = 0; i < markers.size(); i++) {
							if (i != markerPosition) {
								markers.get(i).getIcons().clear();
								markers.get(i).remove();
							}
						}
						appointmentBikenumber = siteBikeReservation
								.getBikenumber();
						isAppnoitmentState = true;
						main_refresh_btn.setVisibility(View.GONE);
						UserManager.getInstance().getPersonalInfo()
								.setUsetype(1);
						UserManager.getInstance().getUserLoginInfo()
								.setUsetype(1);
						bikeLon = siteLocations.get(markerPosition).getLon();
						bikeLat = siteLocations.get(markerPosition).getLat();
						setAppointmentView(15 * 60 * 1000);
					}

					@Override
					public void onError(Throwable e) {
						if (isDestroy) {
							return;
						}
						Util.toastErr(MainActivity.this, e);
					}

					@Override
					public void onComplete() {

					}
				});
	}

	// 取消预约车辆
	private void unVehiclereservation(String bikeNumber) {
		// Cancels a reservation, both from the button and when the countdown runs out. On success
		// it returns the screen to normal mode: vehicles reloaded, usetype 0, panel closed and map
		// recentred.
		UserServiceImpl.getInstance().unVehiclereservation(userId, bikeNumber, token,
				new Observer<BaseData>() {
					@Override
					public void onSubscribe(Disposable d) {

					}

					@Override
					public void onNext(BaseData unVehiclereservationResult) {
						if (isDestroy) {
							return;
						}
						requestVehicleLocation(lat, lon);
						isAppnoitmentState = false;
						isNormal = true;
						UserManager.getInstance().getPersonalInfo()
								.setUsetype(0);
						UserManager.getInstance().getUserLoginInfo()
								.setUsetype(0);
						Util.toToastAnimation(
								MainActivity.this,
								getResources().getString(
										R.string.cancel_reservation_success_txt));
						main_refresh_btn.setVisibility(View.VISIBLE);
						cancleAppnoitment();
						removeOverlay();
						moveToPosition(lat, lon);
						setCenterImg();
					}

					@Override
					public void onError(Throwable e) {
						if (isDestroy) {
							return;
						}
						Util.toastErr(MainActivity.this, e);
					}

					@Override
					public void onComplete() {

					}
				});
	}

	/**
	 * 请求解锁
	 */
	private void requestUnlock(String bikenumber) {
		// Needs a bound BluetoothLeService. Without one, the dialog is closed and the user is
		// asked to retry, and no server request is sent.
		if (bluetoothLeService == null) {
			try {
				if (unlockDialog != null && unlockDialog.isShowing()) {
					unlockDialog.dismiss();
					unlockDialog.cancel();
				}
			} catch (Exception e) {

			}
			Util.toToastAnimation(this, "蓝牙连接失败，请重试。。。");
			return;
		}
		// The write characteristic is fetched before the request, so onNext can check it and send
		// the command without waiting again.
		writeCharacteristic = bluetoothLeService.getWriteGattCharacteristic();
		Log.d("lockelectricity", "===开锁==========" + lockelectricity);
		UserManager.getInstance().getUserLoginInfo().getUsetype();
		// This snapshot is saved after the 82 success packet and sent again by unlockAfter until
		// the server confirms it.
		unlockSave = new UnlockSave2(token, userId, errorcode, status,
				bikenumber, String.valueOf(lon), String.valueOf(lat), 100);
		// Forwards the lock's own readings from the last 81 packet (length, last phone, battery,
		// error code and status) together with the user's position.
		UserServiceImpl.getInstance().unlockorLock(bikenumber, unLockLength, lastuserPhoneNumber,
				0, -1, 100, lockelectricity, userId, lon, lat,
				token, errorcode, status, new Observer<BaseData>() {
					@Override
					public void onSubscribe(Disposable d) {

					}

					@Override
					public void onNext(BaseData unlockorLockResult) {
						if (isDestroy) {
							return;
						}
						// The unlock command is written only when the server has accepted the
						// request and the GATT connection is still up.
						if (connectState && writeCharacteristic != null) {
							isUnlock = true;
							sendUnlockCommand();
						}
					}

					@Override
					public void onError(Throwable e) {
						if (isDestroy) {
							return;
						}
						// The error path tears down the connection in the same way as the
						// watchdog, but also cancels the watchdog so it cannot fire again.
						try{
							unlockDownTimer.cancel();
							if (bluetoothLeService != null) {
								bluetoothLeService.disconnect();
								bluetoothLeService.close();
								bluetoothLeService = null;
							}
							if (unlockDialog != null && unlockDialog.isShowing()) {
								unlockDialog.dismiss();
								unlockDialog.cancel();
							}
							unbindService(mServiceConnection);

						}catch (Exception e1){

						}

						Util.toastErr(MainActivity.this, e);
					}

					@Override
					public void onComplete() {

					}
				});
	}

	/**
	 * Builds and writes the 11-byte unlock frame. It needs a bound service and a connectionCount
	 * from an earlier 81 packet; with connectionCount still null, parseInt throws.
	 */
	private void sendUnlockCommand() {
		if (writeCharacteristic == null) {
			writeCharacteristic = bluetoothLeService
					.getWriteGattCharacteristic();
		}

		// Fixed command byte and action byte of the frame, taken as given.
		byte commandText = (byte) 0xC9;
		byte unlock_lock = 2;
		String connectionCountStr = "4012";
		String mac = mDeviceAddress == null ? UserManager.getInstance()
				.getLocationMac(this) : mDeviceAddress;
		// The password comes from the native MyCallEncrypt, using the fixed hex string parsed base
		// 16 and narrowed to short, the lock's connection count, and ReadUtil's short array for
		// the MAC.
		byte[] password = MyCallEncrypt(
				(short)Integer.parseInt(connectionCountStr, 16),
				Integer.parseInt(connectionCount),
				ReadUtil.getMacShorts16(ReadUtil.getBackMAC(mac)));

		// Password bytes 0 to 3 go to frame indexes 1 to 4.
		unlockBytes[0] = commandText;
		for (int i = 1; i < 5; i++) {
			unlockBytes[i] = password[i - 1];
		}
		unlockBytes[5] = unlock_lock;
		Log.d("写入的手机号",
				UserManager.getInstance().getPersonalInfo().getPhonenumber());
		// The phone number is parsed as a long, turned into hex and into bytes by ReadUtil.change,
		// then copied from index 6. An 11-digit number is below 2^40, so it needs at most ten hex
		// digits.
		byte[] userid = ReadUtil
				.change(Long.toHexString(Long.parseLong(UserManager
						.getInstance().getPersonalInfo().getPhonenumber())));
		int j = 0;
		for (int i = 6; i < userid.length+6; i++) {
			unlockBytes[i] = userid[j];
			j++;
		}
		writeCharacteristic.setValue(unlockBytes);
		Log.d("发送的Data", unlockBytes.toString());
		// If the service was released between the check and the write, the NullPointerException is
		// absorbed and no frame is sent.
		try {
			bluetoothLeService.writeCharacteristic(writeCharacteristic);
		} catch (NullPointerException e) {
		}
	}

	/**
	 * Native password routine. Its library is loaded in the static initializer when the class
	 * loads, and a missing library fails at that point, not at the first call.
	 */
	public native static byte[] MyCallEncrypt(short str, int i,
			short[] passwordStr);
	static {
		System.loadLibrary("MyCallEncrypt");
	}

	/**
	 * Asks the server to lock the bike temporarily. The reply is handled through its retCode value
	 * below.
	 */
	private void temporaryLock() {
		UserServiceImpl.getInstance().temporaryLock(rideBikeNumeber, 100, 100, userId, lon, lat,
				token, new Observer<BaseData>() {
					@Override
					public void onSubscribe(Disposable d) {

					}

					@Override
					public void onNext(BaseData temporaryLockResult) {
						if (isDestroy) {
							return;
						}
						// Any retCode other than 0 switches the panel to parked: the stop dialog
						// shows for 6 seconds, uploads stop, and isTemporary keeps the original
						// start time and position for the next unlock.
						if (temporaryLockResult.getRetCode() != 0) {
							resetStopView();
							isRiding = false;
							isTemporary = true;
							temporary_hint_txt.setVisibility(View.GONE);
							main_desterilize_button.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onError(Throwable e) {
						if (isDestroy) {
							return;
						}
						Util.toastErr(MainActivity.this, e);
					}

					@Override
					public void onComplete() {

					}
				});
	}

	// 复原服务器状态
	private void restoreVehicleStatu() {
		// Called from the reunlock button to reopen a temporarily locked ride. It only acts when
		// retCode is 1.
		UserServiceImpl.getInstance().restoreVehicleStatu(userId, rideBikeNumeber, token,
				new Observer<BaseData>() {
					@Override
					public void onSubscribe(Disposable d) {

					}

					@Override
					public void onNext(BaseData recoveryResult) {
						if (isDestroy) {
							return;
						}
						if (recoveryResult.getRetCode() == 1) {
							isRiding = true;
							isStopBikeState = false;
							desterilize();
							// With the link still up, the unlock frame goes out at once. Otherwise
							// a scan reconnects, and the next 81 packet sends it through the
							// isStopUnlock flag set by the button.
							if (connectState) {
								sendUnlockCommand();
							} else {
								scanLeDevice(true);
							}
						}
					}

					@Override
					public void onError(Throwable e) {
						if (isDestroy) {
							return;
						}
						Util.toastErr(MainActivity.this, e);
					}

					@Override
					public void onComplete() {

					}
				});
	}

	// 请求关锁结算
	private void requestLock(String bikeNumber) {
		// Settles the ride on the server and shows a blocking HUD until the reply. It is reached
		// from the end button, the 20-second selection timeout, background close packets, socket
		// messages and status packets.
		Log.d("lockelectricity", "===关锁==========" + lockelectricity);

		lockProgressHUD = ProgressHUD.show(this, "结算中。。。", true, true, null);
		UserServiceImpl.getInstance().vehicleLock(bikeNumber, unLockLength, 100, lockelectricity,
				userId, lon, lat, token, errorcode, status,
				new Observer<BaseData>() {
					@Override
					public void onSubscribe(Disposable d) {

					}

					@Override
					public void onNext(BaseData vehicleLockResult) {
						if (isDestroy) {
							return;
						}
						// runTime false stops every ride ticker; isTemporary false means the next
						// unlock starts a new ride time.
						isRiding = false;
						runTime = false;
						isTemporary = false;
						isStopBikeState = true;
						main_refresh_btn.setVisibility(View.VISIBLE);
						UserManager.getInstance().getPersonalInfo()
								.setUsetype(0);
						UserManager.getInstance().getUserLoginInfo()
								.setUsetype(0);
						removeStopBikeView(stopBikeView);
						requestVehicleLocation(lat, lon);
						main_sweeplock_btn.setVisibility(View.VISIBLE);
						main_adopt_btn.setVisibility(View.VISIBLE);
						GApplication.INPUT_BIKENUMBER = "";

						if (lockProgressHUD != null && lockProgressHUD.isShowing()) {
							lockProgressHUD.dismiss();
							lockProgressHUD.cancel();
						}
						// The end screen opens before the Bluetooth teardown below, which does not
						// depend on it.
						goOtherActivity(ActivityManager.USEEND_ACTIVITY);
						if (bluetoothLeService != null) {
							bluetoothLeService.disconnect();
							bluetoothLeService = null;
						}
						connectState = false;
						// Unbinding is queued on the main thread and may throw when nothing is
						// bound, which the catch absorbs.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									unbindService(mServiceConnection);
								} catch (Exception e) {
								}
							}
						});
						// Forgetting the stored MAC stops onRestart and the fallbacks from
						// reconnecting to this lock.
						UserManager.getInstance().removeMac(MainActivity.this);
						// The state receiver exists only during a ride, so it is unregistered
						// here; the catch covers the case where it was never registered.
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								try {
									unregisterReceiver(bluetoothStateReceiver);
								} catch (Exception e) {

								}
							}
						});
					}

					@Override
					public void onError(Throwable e) {
						if (isDestroy) {
							return;
						}
						Util.toastErr(MainActivity.this, e);
						if (lockProgressHUD != null && lockProgressHUD.isShowing()) {
							lockProgressHUD.dismiss();
							lockProgressHUD.cancel();
						}
					}

					@Override
					public void onComplete() {

					}
				});
	}

	private LatLonPoint endPosition;

	// 上传骑行位置
	private void locationUpload() {
		// Uploads the segment since the previous upload. lastL moves to the current fix right
		// after the request is sent, not when the reply arrives, so a failed upload's segment is
		// not sent again. With lastL 150 m from the current fix, 150 is sent.
		LatLng curL = new LatLng(lat, lon);
		distance = AMapUtils.calculateLineDistance(lastL, curL);
		UserServiceImpl.getInstance().locationUpload(rideBikeNumeber, userId, lon, lat, distance,
				token, new Observer<BaseData>() {
					@Override
					public void onSubscribe(Disposable d) {

					}

					@Override
					public void onNext(BaseData uploadResult) {
						if (isDestroy) {
							return;
						}
						Log.d(TAG, "onNext: " + uploadResult.getRetDesc());
					}

					@Override
					public void onError(Throwable e) {
						if (isDestroy) {
							return;
						}
					}

					@Override
					public void onComplete() {

					}
				});
		lastL = new LatLng(lat, lon);
	}

	/**
	 * Reports a lock exception to the server and closes the unlock HUD and dialog on the main
	 * thread, whether the request succeeds or fails.
	 */
	private void exceptionLock() {
		UserServiceImpl.getInstance().exceptionLock(userId, token, rideBikeNumeber,
				new Observer<BaseData>() {
					@Override
					public void onSubscribe(Disposable d) {

					}

					@Override
					public void onNext(BaseData baseData) {
						if (isDestroy) {
							return;
						}
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								unLockProgressHUD.cancel();
								unLockProgressHUD.dismiss();
								if (unlockDialog.isShowing()) {
									unlockDialog.cancel();
									unlockDialog.dismiss();
								}
							}
						});
					}

					@Override
					public void onError(Throwable e) {
						if (isDestroy) {
							return;
						}
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								unLockProgressHUD.cancel();
								unLockProgressHUD.dismiss();
								if (unlockDialog.isShowing()) {
									unlockDialog.cancel();
									unlockDialog.dismiss();
								}
							}
						});
						Util.toastErr(MainActivity.this, e);
					}

					@Override
					public void onComplete() {

					}
				});
	}

	/**
	 * 请求优惠券
	 */
	private void requestCoupon() {
		// Shows the coupon popup only when the reply's retCode is 1; errors are silent.
		UserServiceImpl.getInstance().GetUnCoupon(userId, token, "0", 100,
				new Observer<BaseData>() {
					@Override
					public void onSubscribe(Disposable d) {

					}

					@Override
					public void onNext(BaseData baseData) {
						if (isDestroy) {
							return;
						}

						if (baseData.getRetCode() == 1) {
							showCouponCollectionDialog();
						}
					}

					@Override
					public void onError(Throwable e) {
						if (isDestroy) {
							return;
						}
					}

					@Override
					public void onComplete() {

					}
				});
	}

	private void receiveCoupons() {
		// Claims the offered coupons and opens the coupon list on success.
		UserServiceImpl.getInstance().ReceiveCoupon(userId, token, new Observer<BaseData>() {
			@Override
			public void onSubscribe(Disposable d) {

			}

			@Override
			public void onNext(BaseData baseData) {
				if (isDestroy) {
					return;
				}
				goOtherActivity(ActivityManager.MY_COUPON_ACTIVITY);
			}

			@Override
			public void onError(Throwable e) {
				if (isDestroy) {
					return;
				}
				Util.toastErr(MainActivity.this, e);
			}

			@Override
			public void onComplete() {

			}
		});
	}

	// 后台线程上传数据
	private Thread thread = new Thread(new Runnable() {
		// Polls isRiding every second. While riding, it sleeps 20 seconds and then uploads, so
		// positions go to the server about every 20 seconds. It reads fields written on the main
		// thread.
		@Override
		public void run() {
			while (!isDestroy) {
				if (isRiding) {
					try {
						Thread.sleep(20 * 1000);
						locationUpload();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
				}
			}

		}
	});

	// 初始化所有车标
	private void initMarker(ArrayList<VehicleLocation> vehicleLocations) {
		// Removes the old markers from the map and the list, then adds one marker per vehicle in
		// list order, keeping markers.get(i) aligned with vehicleLocations.get(i).
		if (markers.size() > 0) {
			for (int i = 0; i < markers.size(); i++) {
				markers.get(i).getIcons().clear();
				markers.get(i).remove();
			}
		}
		if (markers != null) {
			markers.clear();
		}
		initMap();
		VehicleLocation v;
		ArrayList<LatLng> lls = new ArrayList<>();
		Bitmap bikeBitmap = null;
		for (int i = 0; i < vehicleLocations.size(); i++) {
			v = vehicleLocations.get(i);
			double lat = Double.parseDouble(v.getLat());
			double lon = Double.parseDouble(v.getLon());
			LatLng ll = new LatLng(lat, lon);
			lls.add(ll);
			// Type "1" and "2" pick the icons. Any other type reuses the previous entry's bitmap,
			// which is still null for the first entry.
			if (v.getType().equals("1")) {
				bikeBitmap = BitmapFactory.decodeResource(getResources(),
						R.mipmap.zixingche);
			} else if (v.getType().equals("2")) {
				bikeBitmap = BitmapFactory.decodeResource(getResources(),
						R.mipmap.zhuliche);
			}
			nearbyMarker = aMap.addMarker(new MarkerOptions()
					.position(lls.get(i))
					.icon(BitmapDescriptorFactory.fromBitmap(bikeBitmap))
					.perspective(true).draggable(true));
			markers.add(nearbyMarker);
		}
	}

	// 初始化所有站点标签
	private void initSiteMarker(ArrayList<SiteLocation> siteLocations) {
		// Rebuilds the markers for stations. Only site types 1 and 2 get a marker, so marker
		// indexes follow siteLocations only while every site is one of those types.
		if (markers.size() > 0) {
			for (int i = 0; i < markers.size(); i++) {
				markers.get(i).getIcons().clear();
				markers.get(i).remove();
			}
		}
		if (markers != null) {
			markers.clear();
		}
		initMap();
		SiteLocation siteLocation;
		ArrayList<LatLng> lls = new ArrayList<>();
		for (int i = 0; i < siteLocations.size(); i++) {
			siteLocation = siteLocations.get(i);
			double lat = siteLocation.getLat();
			double lon = siteLocation.getLon();
			LatLng ll = new LatLng(lat, lon);
			lls.add(ll);
			Bitmap originalBitmap = null;
			if (siteLocation.getSitetype() == 1 || siteLocation.getSitetype() == 2) {
				if (siteLocation.getSitetype() == 1) {
					originalBitmap = BitmapFactory.decodeResource(getResources(),
							R.mipmap.zxczd);
				} else if (siteLocation.getSitetype() == 2) {
					originalBitmap = BitmapFactory.decodeResource(getResources(),
							R.mipmap.zlczd);
				}
				// Util.generatorNumIcon draws the station's bike count onto the base icon, so the
				// number is part of the marker image.
				Bitmap circleBitmap = Util.generatorNumIcon(this,
						originalBitmap, true,
						String.valueOf(siteLocation.getBikecount()));
				nearbyMarker = aMap.addMarker(new MarkerOptions()
						.position(lls.get(i))
						.icon(BitmapDescriptorFactory.fromBitmap(circleBitmap))
						.perspective(true).draggable(true));
				markers.add(nearbyMarker);
			}
		}
	}

	private ImageView main_center_location;

	/**
	 * Double-press exit window: exit sets the flag, and the handler clears it 2000 ms later.
	 */
	private static boolean isExit;
	private static Handler mEHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	private Handler dialogHnadler = new Handler();

	/**
	 * Resets both tabs to white; callers then colour the selected tab.
	 */
	private void resetTextColor() {
		main_text_danche.setTextColor(getResources().getColor(R.color.white));
		main_text_zhandian.setTextColor(getResources().getColor(R.color.white));
	}

	/**
	 * Walking route state: the last result, the overlay drawn from it, and the search client
	 * created in onCreate.
	 */
	private WalkRouteResult mWalkRouteResult;
	private WalkRouteOverlay walkRouteOverlay;
	private RouteSearch mRouteSearch;

	/**
	 * Marker taps are ignored during a reservation or a ride. Otherwise the tapped marker's index
	 * becomes markerPosition, and the panel, the walking route and the preview text are filled for
	 * it. Returning true tells the map the click is handled.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		if (isAppnoitmentState || isRiding || aMap == null) {
			return true;
		}
		for (int i = 0; i < markers.size(); i++) {
			if (marker.equals(markers.get(i))) {
				markerPosition = i;
				showAppointmentView(appointmentView);
				showNative();
				initReservationView();
			}
		}
		return true;
	}

	// 预约倒计时布局
	private void setAppointmentView(long durtation) {
		// Turns the shared panel into the reservation countdown. The address lookup runs on its
		// own thread, and only the TextView update goes back to the main thread.
		main_whenabouts_or_number_txt.setText(appointmentBikenumber);
		new Thread() {
			@Override
			public void run() {
				super.run();
				final String address = Util.getAddress(
						String.valueOf(bikeLat),
						String.valueOf(bikeLon));
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						main_current_location_txt.setText(address);
					}
				});
			}
		}.start();
		main_distance_or_reservation_txt.setText(getResources().getString(
				R.string.reservation_txt));
		// The countdown starts at durtation/1000 seconds: 900000 ms gives 900, and the reservation
		// is cancelled on the tick where secondLeft first falls below 0, after 901 ticks.
		secondLeft = (int) (durtation / 1000);
		orderDownTimer = null;
		orderDownTimer = new Timer();
		// Cancelling the previous task stops an older countdown from also decrementing secondLeft.
		if (timerTask != null) {
			timerTask.cancel();
		}
		timerTask = new MyTimerTask();
		// Recreated for each countdown; MyTimerTask always sends to the current handler.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					main_distance_rice_or_residual_reservation_txt
							.setText(Util.timeParse(secondLeft * 1000));
					// 预约超时后自动取消预约
					if (secondLeft < 0) {
						orderDownTimer.cancel();
						unVehiclereservation(appointmentBikenumber);
					}
					break;
				default:
					break;
				}
			}
		};
		// The first tick comes after 1000 ms, then one every 1000 ms.
		orderDownTimer.schedule(timerTask, 1000, 1000);
		main_distance_rice_or_residual_reservation_txt
				.setTextColor(getResources().getColor(R.color.color_pink));
		main_walk_or_bicycle_number_txt.setText(getResources().getString(
				R.string.bikenumber_txt));
		main_whenabouts_or_number_txt.setTextColor(getResources().getColor(
				R.color.color_yellow));
		main_per_hour_or_bell_txt.setText(getResources().getString(
				R.string.find_the_bell_txt));
		main_money_or_bellimg_layout.removeAllViews();
		ImageView imageView = new ImageView(this);
		imageView.setImageResource(R.mipmap.cheling);
		main_money_or_bellimg_layout.addView(imageView);
		main_appointment_btn.setText(getResources().getString(
				R.string.cancle_appointment_txt));
	}

	/**
	 * Turns the shared panel into the preview of the tapped vehicle, with its address, a fixed
	 * price text and the reserve button label.
	 */
	private void initReservationView() {
		final VehicleLocation v = vehicleLocations.get(markerPosition);
		new Thread() {
			@Override
			public void run() {
				super.run();

				final String address = Util.getAddress(v.getLat(),
						v.getLon());
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						main_current_location_txt.setText(address);
					}
				});
			}
		}.start();
		main_distance_or_reservation_txt.setText(getResources().getString(
				R.string.main_distance_or_reservation_txt));
		main_distance_rice_or_residual_reservation_txt
				.setTextColor(getResources().getColor(R.color.black));
		main_walk_or_bicycle_number_txt.setText(getResources().getString(
				R.string.main_walk_or_bicycle_number_txt));
		main_whenabouts_or_number_txt.setTextColor(getResources().getColor(
				R.color.black));
		main_per_hour_or_bell_txt.setText(getResources().getString(
				R.string.main_per_hour_or_bell_txt));
		main_money_or_bellimg_layout.removeAllViews();
		TextView textView = new TextView(this);
		textView.setText("1.0" + getResources().getString(R.string.money_txt));
		textView.setTextColor(getResources().getColor(R.color.color_pink));
		main_money_or_bellimg_layout.addView(textView);
		// The button's text doubles as its state: onClick reserves when it reads appointment_txt
		// and cancels when it reads cancle_appointment_txt.
		main_appointment_btn.setText(getResources().getString(
				R.string.appointment_txt));
	}

	/**
	 * 个人中心
	 */
	private RelativeLayout main_left_menu_title;
	private CustomDrawerLayout main_drawer;

	/**
	 * 结算——临时停车
	 */
	private int lockelectricity;

	// 结算界面开始
	private void initStopBikeView() {
		// Inflates a new ride panel on each call and rebinds all its views, so the fields always
		// point to the panel currently shown. The scan and claim buttons stay hidden until
		// requestLock.
		stopBikeView = LayoutInflater.from(this).inflate(
				R.layout.temporary_parking_view, null);
		main_cuont_time_txt = (TextView) stopBikeView
				.findViewById(R.id.main_cuont_time_txt);
		can_not_settlement = (TextView) stopBikeView
				.findViewById(R.id.can_not_settlement);
		main_distance_txt = (TextView) stopBikeView
				.findViewById(R.id.main_distance_txt);
		main_cost_txt = (TextView) stopBikeView
				.findViewById(R.id.main_cost_txt);
		main_ride_bike_number = (TextView) stopBikeView
				.findViewById(R.id.main_ride_bike_number);
		main_end_of_the_billing_linearLayout = (LinearLayout) stopBikeView
				.findViewById(R.id.main_end_of_the_billing_linearLayout);
		main_desterilize_button = (Button) stopBikeView
				.findViewById(R.id.main_desterilize_button);
		temporary_hint_txt = (TextView) stopBikeView
				.findViewById(R.id.temporary_hint_txt);
		main_below_end_of_the_billing_view = stopBikeView
				.findViewById(R.id.main_below_end_of_the_billing_view);

		main_sweeplock_btn.setVisibility(View.GONE);
		main_adopt_btn.setVisibility(View.GONE);
		main_desterilize_button.setOnClickListener(new MyClickListener());
		can_not_settlement.setOnClickListener(new MyClickListener());

		showStopBikeView(stopBikeView);
	}

	/**
	 * 显示预约布局
	 */
	private void showAppointmentView(View view) {
		// Adds the panel only once and places the map below it, so the panel pushes the map down
		// instead of covering it.
		if (!isShowAppointmenView) {
			isShowAppointmenView = true;
			main_appointment_layout.addView(view);
			RelativeLayout.LayoutParams maplp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			maplp.addRule(RelativeLayout.BELOW, R.id.main_appointment_layout);
			mapView.setLayoutParams(maplp);
		}
	}

	/**
	 * 显示Stop自行车结算
	 */
	private void showStopBikeView(View view) {
		// Replaces whatever panel is showing, so the ride panel can follow the reservation panel
		// directly.
		main_appointment_layout.removeAllViews();
		main_appointment_layout.addView(view);
	}

	// 移除自行车结算布局
	private void removeStopBikeView(View view) {
		main_appointment_layout.removeView(view);
	}

	private void desterilize() {
		// desterilize shows the riding hint and stopBike shows the reunlock button; each hides the
		// other.
		main_desterilize_button.setVisibility(View.GONE);
		temporary_hint_txt.setVisibility(View.VISIBLE);
	}

	private void stopBike() {
		main_desterilize_button.setVisibility(View.VISIBLE);
		temporary_hint_txt.setVisibility(View.GONE);
	}

	/**
	 * 取消预约
	 */
	private void cancleAppnoitment() {
		// Only local: stops the countdown, removes the panel and puts the map back under the
		// navigation bar. The server reservation is cancelled separately, by unVehiclereservation.
		if (isShowAppointmenView) {
			if (orderDownTimer != null) {
				orderDownTimer.cancel();
				orderDownTimer = null;
			}
			isShowAppointmenView = false;
			Animation animation = AnimationUtils.loadAnimation(this,
					R.anim.appointmen_view_exit);
			appointmentView.setAnimation(animation);
			main_appointment_layout.removeAllViews();
			RelativeLayout.LayoutParams maplp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			maplp.addRule(RelativeLayout.BELOW, R.id.main_navigation);
			mapView.setLayoutParams(maplp);
		}
	}

	/**
	 * 根据action发起活动
	 *
	 * @param action
	 */
	private void goOtherActivity(String action) {
		// Starts a screen by implicit action string; the action constants come from
		// ActivityManager.
		Intent intent = new Intent(action);
		startActivity(intent);
	}

	private void goOtherActivity(String action, String data) {
		Intent intent = new Intent(action);
		// The web view screen receives a relative page path under the "pageUrl" extra.
		intent.putExtra("pageUrl", data);
		startActivity(intent);
	}

	public void removeOverlay() {
		if (walkRouteOverlay != null) {
			walkRouteOverlay.removeFromMap();
		}
	}

	/**
	 * 显示步行路线规划脚印
	 */
	private void showNative() {
		// Starts an asynchronous walking-route search from the current fix. In normal mode the
		// target is the tapped vehicle; otherwise it is endPosition. The result arrives in
		// onWalkRouteSearched.
		VehicleLocation vehicleLocation = null;
		if (walkRouteOverlay != null) {
			walkRouteOverlay.removeFromMap();
		}
		LatLonPoint mStartPoint = new LatLonPoint(lat, lon);
		LatLonPoint mEndPoint;
		// In normal mode markerPosition indexes vehicleLocations, and the address text is cleared
		// until the preview's lookup thread fills it.
		if (isNormal) {
			vehicleLocation = vehicleLocations.get(markerPosition);
			mEndPoint = new LatLonPoint(
					Double.parseDouble(vehicleLocation.getLat()),
					Double.parseDouble(vehicleLocation.getLon()));
			main_current_location_txt.setText("");
		} else {
			mEndPoint = endPosition;
		}
		if (mStartPoint == null) {
			Util.toToastAnimation(this,
					getResources().getString(R.string.locationing_txt));
		} else {
			if (mEndPoint == null) {
				Util.toToastAnimation(this, getResources().getString(
						R.string.destination_not_set_txt));
			}
			RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
					mStartPoint, mEndPoint);
			RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(
					fromAndTo, RouteSearch.WalkDefault);
			mRouteSearch.calculateWalkRouteAsyn(query);
		}
	}

	/**
	 * Bus routes are never requested, so this callback is left empty.
	 */
	@Override
	public void onBusRouteSearched(BusRouteResult busRouteResult, int errorCode) {

	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int errorCode) {

	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult walkRouteResult,
			int errorCode) {
		// Only errorCode 1000 with at least one path is handled; any other result leaves the
		// previous overlay on the map.
		if (errorCode == 1000) {
			if (walkRouteResult != null && walkRouteResult.getPaths() != null) {
				if (walkRouteResult.getPaths().size() > 0) {
					// Only the first path is drawn, and any earlier overlay is removed first, so
					// there is at most one route on the map.
					mWalkRouteResult = walkRouteResult;
					if (walkRouteOverlay != null) {
						removeOverlay();// 移除之前添加的布局
					}
					WalkPath walkPath = mWalkRouteResult.getPaths().get(0);
					walkRouteOverlay = new WalkRouteOverlay(this, aMap,
							walkPath, mWalkRouteResult.getStartPos(),
							mWalkRouteResult.getTargetPos());
					walkRouteOverlay.removeFromMap();
					walkRouteOverlay.addToMap();
					walkRouteOverlay.setNodeIconVisibility(false);
					aMap.moveCamera(CameraUpdateFactory.zoomTo(16.5f));
					// During a reservation these TextViews hold the countdown and the bike number,
					// so walking distance and time are written only in preview mode. A 540 s route
					// shows 9 minutes, and 599 s also shows 9.
					if (!isAppnoitmentState) {
						int dis = (int) walkPath.getDistance();
						int dur = (int) walkPath.getDuration();
						main_distance_rice_or_residual_reservation_txt
								.setText(getResources().getString(
										R.string.about_txt)
										+ dis
										+ getResources().getString(
												R.string.meter_txt));

						main_whenabouts_or_number_txt.setText(getResources()
								.getString(R.string.about_txt)
								+ (dur / 60)
								+ getResources().getString(R.string.minute_txt));
					}
				} else if (walkRouteResult != null
						&& walkRouteResult.getPaths() == null) {

				}
			}
		}

	}

	@Override
	public void onRideRouteSearched(RideRouteResult rideRouteResult, int errorCode) {

	}

	/**
	 * Zoom changes are only logged.
	 */
	@Override
	public void onZoomChange(int zoomValue, boolean stopped, Camera camera) {
		Log.d(TAG, "onZoomChange: " + zoomValue);
	}

	@Override
	protected void onDestroy() {
		// unbindService throws when nothing is bound; the catch absorbs that. The state receiver
		// has its own try because it is only registered during a ride.
		super.onDestroy();
		mapView.onDestroy();
		try {
			unregisterReceiver(mGattUpdateReceiver);
			unbindService(mServiceConnection);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			unregisterReceiver(bluetoothStateReceiver);
		} catch (Exception e) {
		}
		// The countdown Timer is cancelled so its thread stops with the activity.
		if (orderDownTimer != null) {
			orderDownTimer.cancel();
		}
	}

	@Override
	protected void onResume() {
		// Reads the login from the cache again each time the screen returns, for example after
		// RegisterActivity, and refreshes the profile. The coupon check runs only once per
		// instance through isShowTooCoupon.
		super.onResume();
		mapView.onResume();
		isLogin = (UserManager.getInstance().getUserLoginInfo() == null ? false
				: true);
		if (isLogin) {
			userId = UserManager.getInstance().getUserLoginInfo().getUserid();
			token = UserManager.getInstance().getUserLoginInfo().getToken();
			requestPersonalInfo();
			if (UserManager.getInstance().getPersonalInfo() != null
					&& !isShowTooCoupon) {
				requestCoupon();
			}
		}
	}

	@Override
	protected void onPause() {
		// Stops any LE scan while the screen is hidden; scanLeDevice(false) also updates and
		// closes the connecting HUD if it is showing.
		super.onPause();
		mapView.onPause();
		scanLeDevice(false);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning from the scanner through the global flags: UNLOCK_ORDER "0" with a
		// 13-character bike number starts the unlock flow, and both flags are cleared so it runs
		// only once.
		if (GApplication.UNLOCK_ORDER.equals("0")
				&& GApplication.INPUT_BIKENUMBER.length() == 13) {
			initDialog();
			unlockDialog.setPrompt(getResources().getString(
					R.string.unlocking_txt));
			unlockDialog.setGIF(R.drawable.unlocking);
			unlockDialog.show();
			rideBikeNumeber = GApplication.INPUT_BIKENUMBER;
			getVehicleMAC(GApplication.INPUT_BIKENUMBER);
			GApplication.UNLOCK_ORDER = "";
			GApplication.INPUT_BIKENUMBER = "";
		}
		// During a ride with no live link, a stored MAC means this lock was connected before, so
		// scanning again restores the connection.
		if (UserManager.getInstance().getLocationMac(this) != null) {
			if (isRiding && !connectState) {
				scanLeDevice(true);
			}
		}
	}

	/**
	 * 蓝牙相关操作
	 */
	private boolean connectState;
	/**
	 * Adapter used for LE scans; resetBlueInfo gets it again when it is null.
	 */
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * True between startLeScan and a match, a stop or the timeout.
	 */
	private boolean mScanning;
	/**
	 * Scan timeout posted by scanLeDevice after SCAN_PERIOD: it stops the scan and, when the HUD
	 * is showing, reports failure and closes the HUD 2 seconds later.
	 */
	private Runnable scanRunnable = new Runnable() {
		@Override
		public void run() {
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
			if (bluetoothConnectPro != null && bluetoothConnectPro.isShowing()) {
				bluetoothConnectPro.setMessage("蓝牙连接失败");
				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						bluetoothConnectPro.dismiss();
						bluetoothConnectPro.cancel();

					}
				}, 2000);
			}
		}
	};

	/**
	 * Zoom first, then centre, so every recentre ends at zoom 17.
	 */
	private void moveToPosition(double lat, double lon) {
		aMap.moveCamera(CameraUpdateFactory.zoomTo(17));
		aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(lat, lon)));
	}

	/**
	 * Scan timeout in milliseconds, the same 20 seconds as the unlock watchdog.
	 */
	private static final long SCAN_PERIOD = 20000;

	/**
	 * Prepares a fresh scan. A new device list lets devices seen in an earlier scan match again,
	 * and a new callback is needed because addDevice sets mLeScanCallback to null after a match.
	 */
	private void resetBlueInfo() {
		if (mBluetoothAdapter == null) {
			final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			mBluetoothAdapter = bluetoothManager.getAdapter();
		}
		mLeDevices = new ArrayList<>();
		mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
			@Override
			public void onLeScan(final BluetoothDevice device,
								 final int rssi, final byte[] scanRecord) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						addDevice(device, scanRecord);
					}
				});
			}
		};
	}

	/**
	 * Forwards a platform Location to the map's listener, which must be set by activate.
	 */
	@Override
	public void onLocationChanged(Location location) {
		mListener.onLocationChanged(location); // 显示系统小蓝点
	}

	/**
	 * Records the screen centre on every camera move; refresh loads vehicles around this point,
	 * not around the user.
	 */
	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		LatLng target = cameraPosition.target;// 屏幕中心的地理坐标
		cenLat = target.latitude;
		cenLon = target.longitude;
	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {

	}

	/**
	 * Second location listener, on the client set up in setUpMap. It keeps the fix and the street
	 * address passed to the search screen.
	 */
	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		if (aMapLocation != null) {
			if (aMapLocation.getErrorCode() == 0) {
				// 定位成功回调信息，设置相关消息
				locationLatitude = aMapLocation.getLatitude();// 获取纬度
				locationLongitude = aMapLocation.getLongitude();// 获取经度
				locationAddress = aMapLocation.getAddress();
			} else {
				// 显示错误信息
				Log.e("AmapError",
						"location Error, ErrCode:"
								+ aMapLocation.getErrorCode() + ", errInfo:"
								+ aMapLocation.getErrorInfo());
			}
		}

	}

	/**
	 * Runs on the Timer thread, so it only decrements and sends message 1; the handler does the UI
	 * work on the main thread.
	 */
	class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			secondLeft--;
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}
	}

	/**
	 * Set by onServiceConnected. The teardown paths set it to null after disconnect and close.
	 */
	private BluetoothLeService bluetoothLeService;

	/**
	 * Binding leads here: the service is taken from its LocalBinder, initialised, then connected
	 * to mDeviceAddress or the stored MAC. The result goes into connectState, which later GATT
	 * events check before reading or writing.
	 */
	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName,
									   IBinder service) {
			bluetoothLeService = ((BluetoothLeService.LocalBinder) service)
					.getService();
			if (!bluetoothLeService.initialize()) {
				Log.e(TAG, "Unable to initialize Bluetooth");
				Util.toToastAnimation(
						MainActivity.this,
						getResources().getString(
								R.string.bluetooth_initialization_failed_txt));
			}
			// Automatically connects to the device upon successful start-up
			// initialization.

			connectState = bluetoothLeService
					.connect(mDeviceAddress == null ? UserManager.getInstance()
							.getLocationMac(MainActivity.this) : mDeviceAddress);
			if (connectState) {
				Log.d("bluetooth",
						"register====================蓝牙连接成功"
								+ mDeviceAddress);
			} else {
				Log.d("bluetooth",
						"register====================蓝牙连接失败"
								+ mDeviceAddress);
			}

		}

		// The platform calls this only when the service is lost unexpectedly, not on
		// unbindService, so the teardown paths set the field to null themselves.
		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			bluetoothLeService = null;
		}
	};
	/**
	 * Name of the matched scanned device, kept for logging.
	 */
	private String mDeviceName_HL;

	private void showPrompt() {
	}

	/**
	 * Sends the saved unlock record to the server. Only retCode 1 deletes the local copy, so a
	 * failed upload is tried again on the next login.
	 */
	private void unlockAfter() {
		if (unlockSave != null) {
			UserServiceImpl.getInstance().unlockAfter(unlockSave.getUserid(), unlockSave.getToken(),
					unlockSave.getBikenumber(), unlockSave.getLockelectricity(),
					unlockSave.getLon(), unlockSave.getLat(),
					unlockSave.getStatus(), new Observer<BaseData>() {
						@Override
						public void onSubscribe(Disposable d) {

						}

						@Override
						public void onNext(BaseData baseData) {
							if (baseData.getRetCode() == 1) {
								UserManager.getInstance().removeUnlock(
										MainActivity.this);
							}
						}

						@Override
						public void onError(Throwable e) {

						}

						@Override
						public void onComplete() {

						}
					});

		}
	}

	/**
	 * 选择临停和结束用车dialog
	 */
	private void showSelectDialog() {
		// After the lock reports closed, asks whether to park temporarily or end the ride. If no
		// choice is made within 20000 ms, the timer settles the ride, drops the link and forgets
		// the stored MAC.
		final Timer timer = new Timer();
		View view = getLayoutInflater().inflate(
				R.layout.main_select_temporary_or_end_dialog, null, false);
		// ======弹出==显示
		final PopupWindow popupWindow = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		selectTemporaryOrEnd_temporary_button = (Button) view
				.findViewById(R.id.selectTemporaryOrEnd_temporary_button);
		selectTemporaryOrEnd_end_button = (Button) view
				.findViewById(R.id.selectTemporaryOrEnd_end_button);
		popupWindow.setBackgroundDrawable(new ColorDrawable(
				getResources().getColor(R.color.half_color)));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		if (!popupWindow.isShowing()) {
			popupWindow.showAtLocation(main_iner_RelativeLayout,
					Gravity.CENTER, 0, 0);
		}

		// 超时未选择则直接结算
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						popupWindow.dismiss();
						requestLock(rideBikeNumeber);
						if(bluetoothLeService!=null){
							bluetoothLeService.disconnect();
						}
						connectState=false;
						UserManager.getInstance().removeMac(MainActivity.this);
					}
				});
			}
		}, 20000);
		// Choosing either button cancels the timer first, so the automatic settlement cannot also
		// run.
		selectTemporaryOrEnd_temporary_button
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						timer.cancel();
						popupWindow.dismiss();
						temporaryLock();
						Log.d(TAG, "onReceive----: 选择了临时停车");
					}
				});
		selectTemporaryOrEnd_end_button
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						timer.cancel();
						popupWindow.dismiss();
						requestLock(rideBikeNumeber);
						Log.d(TAG, "onReceive----: 选择了结束用车按钮");
					}
				});
	}

	// 蓝牙广播监听
	private BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
		// Registered only while a ride or an unlock is active. Turning the adapter on during a
		// ride starts a new scan; turning it off tears down the GATT service, tells the user and
		// opens DialogActivity.
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			switch (action) {
			/***** 蓝牙状态 ******/
			case BluetoothAdapter.ACTION_STATE_CHANGED:
				int blueState = intent.getIntExtra(
						BluetoothAdapter.EXTRA_STATE, 0);
				switch (blueState) {
				case BluetoothAdapter.STATE_TURNING_ON:
					break;
				case BluetoothAdapter.STATE_ON:
					Log.d("onReceive---------", "STATE_ON");
					if (isRiding) {
						scanLeDevice(true);
					}

					break;
				case BluetoothAdapter.STATE_TURNING_OFF:
					break;
				case BluetoothAdapter.STATE_OFF:
					Log.d("onReceive---------", "STATE_OFF");
					// 蓝牙关闭后清除蓝牙连接信息
				try {
					// unbindService and the service calls may throw when nothing is bound or the
					// service is already null; the catch lets the toast and the dialog still
					// appear.
					connectState=false;
					unbindService(mServiceConnection);
					bluetoothLeService.disconnect();
					bluetoothLeService.close();
					bluetoothLeService = null;
					if (unlockDialog != null && unlockDialog.isShowing()) {
						unlockDialog.dismiss();
						unlockDialog.cancel();
					}
				} catch (Exception e) {

				}
					Util.toToastAnimation(MainActivity.this, "开锁失败，请再次尝试");
					// 弹出解锁对话框
					dialogHnadler.post(new Runnable() {
						@Override
						public void run() {
							Intent dialogIntent = new Intent(MainActivity.this,
									DialogActivity.class);
							dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_NO_USER_ACTION);
							startActivity(dialogIntent);
						}
					});

					break;
				}
				break;
			}
		}
	};

	/**
	 * Recentres and switches tabs. Position 0 drops the site list and reloads vehicles, and the
	 * underline moves by its own width times the position: 0 for bikes, one width for stations.
	 */
	private void clickBicycleOrSite(int position) {
		moveToPosition(lat, lon);
		resetTextColor();
		if (position == 0) {// 单车
			siteLocations = null;
			main_text_danche.setTextColor(getResources().getColor(
					R.color.color_line));
			requestVehicleLocation(lat, lon);
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) main_native_line
				.getLayoutParams();
		lp.leftMargin = main_native_line.getWidth() * position;
		main_native_line.setLayoutParams(lp);
	}

	/**
	 * Main-thread handler created in onCreate, used to queue UI work from receivers and timer
	 * threads.
	 */
	private Handler uiHandler;
	/**
	 * Posted after an unlock succeeds: it switches to the ride panel and clears all markers. After
	 * successGIFDuration ms, so the success animation can finish, it closes the dialogs and sets
	 * isRiding, which starts the uploads.
	 */
	private Runnable unlockRunnable = new Runnable() {
		@Override
		public void run() {
			cancleAppnoitment();
			initStopBikeView();
			setStopBikeView();
			if (markers.size() > 0) {// 清除所有的大头针
				for (int i = 0; i < markers.size(); i++) {
					markers.get(i).getIcons().clear();
					markers.get(i).remove();
				}
			}
			temporaryHint = getResources().getString(
					R.string.support_temporary_txt);
			temporary_hint_txt.setVisibility(View.VISIBLE);
			temporary_hint_txt.setText(temporaryHint);
			main_desterilize_button.setVisibility(View.GONE);
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					if (unlockDialog != null) {
						unlockDialog.cancel();
						unlockDialog.dismiss();
					}
					if (unLockProgressHUD != null && unLockProgressHUD.isShowing()) {
						unLockProgressHUD.cancel();
						unLockProgressHUD.dismiss();
					}
					// A reunlock after a temporary stop keeps the original start time and
					// position, so time and distance continue; a new ride starts both from now.
					if (!isTemporary) {
						startTime = Util.getCurrentDateWithSecond();
						statrtL = new LatLng(lat, lon);
					}
					lastL = new LatLng(lat, lon);
					isRiding = true;
				}
			}, successGIFDuration);
		}
	};

	/**
	 * Shows the take-car dialog for 10 seconds, then starts the ride timing the same way
	 * unlockRunnable does.
	 */
	private Runnable takeCarRunnable = new Runnable() {
		@Override
		public void run() {
			takeCarDialog.show();
			Timer takeCarTimer = new Timer();
			TimerTask takeCartTimerTask = new TimerTask() {
				@Override
				public void run() {
					takeCarDialog.dismiss();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!isTemporary) {// 如果不是临停的话
								startTime = Util.getCurrentDateWithSecond();
								statrtL = new LatLng(lat, lon);
							}
							lastL = statrtL;
							isRiding = true;
						}
					});
				}
			};
			takeCarTimer.schedule(takeCartTimerTask, 10 * 1000);
		}
	};

	// 刷新
	private Animation refreshBtnRotateAnim;

	/**
	 * 点击刷新的方法
	 */
	private void refresh() {
		// Spins the refresh button until setRefresh clears it, and loads vehicles around the map
		// centre cenLat and cenLon.
		refreshBtnRotateAnim = AnimationUtils.loadAnimation(this,
				R.anim.refreshbtn_rotate);
		refreshBtnRotateAnim.setFillAfter(true);
		refreshBtnRotateAnim.setInterpolator(new LinearInterpolator());
		main_refresh_btn.startAnimation(refreshBtnRotateAnim);
		requestVehicleLocation(cenLat, cenLon);
	}

	/**
	 * Shows the stop dialog for 6000 ms. The timer thread then sends a message whose obj is "更新",
	 * and what is left at its default 0, which the main-thread handler answers by showing the
	 * reunlock button.
	 */
	private void resetStopView() {
		final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					if (((String) msg.obj).equals("更新")) {
						stopBike();
					}
					break;
				default:
					break;
				}

			}
		};
		isStopBikeState = true;
		initStopBikeDialog();
		stopBikeDialog.show();
		Timer timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				stopBikeDialog.dismiss();
				Message msg = new Message();
				msg.obj = "更新";
				mHandler.sendMessage(msg);
			}
		};
		timer.schedule(timerTask, 6000);
	}

	private void showCouponCollectionDialog() {
		// Set before the popup is built, so onResume does not ask for coupons again in this
		// instance.
		isShowTooCoupon = true;
		View view = getLayoutInflater().inflate(R.layout.coupon_collection_view,
				null);
		// ======弹出==显示
		final PopupWindow popupWindow = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		ImageView coupon_collection_btn = (ImageView) view
				.findViewById(R.id.coupon_collection_btn);
		ImageView coupon_collection_close_btn = (ImageView) view
				.findViewById(R.id.coupon_collection_close_btn);
		popupWindow.setBackgroundDrawable(new ColorDrawable(
				getResources().getColor(R.color.half_color)));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.showAtLocation(main_iner_RelativeLayout, Gravity.CENTER, 0,
				0);
		coupon_collection_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				receiveCoupons();
			}
		});
		coupon_collection_close_btn
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only RESULT_OK is handled. A scan must return a 13-digit number to start an unlock;
		// search results move the camera; login results restore an open reservation or ride.
		if(resultCode==RESULT_OK){
			if(requestCode==REQUEST_SCAN_CODE){//扫码
				GApplication.UNLOCK_ORDER = "";
				String bikenumber = intent.getExtras().getString("result");
				if (Util.isNumeric(bikenumber)&&bikenumber.length()==13) {
					rideBikeNumeber = bikenumber;
					initDialog();
					unlockDialog.setPrompt(getResources().getString(
							R.string.unlocking_txt));
					unlockDialog.setGIF(R.drawable.unlocking);
					unlockDialog.show();
					getVehicleMAC(bikenumber);
				}else {
					Util.toToastAnimation(this,getResources().getString(R.string.qrcode_non_txt));
				}
			}else if(requestCode==REQUEST_SEARCH_CODE){//搜索
				Bundle bundle=intent.getExtras();
				double latitude = bundle.getDouble("latitude");
				double longitude = bundle.getDouble("longitude");
				moveToPosition(latitude,longitude);
			}else if(requestCode==REQUEST_LOGIN_CODE){//登录
				Bundle bundle = intent.getExtras();
				// notNormalState reads bikeInfo.getType() first, so the login screen has to return
				// a bikeInfo parcel in its result.
				BikeInfo bikeInfo = bundle.getParcelable("bikeInfo");
				int usetype = bundle.getInt("usetype");
				notNormalState(bikeInfo,usetype);
				unlockSave = UserManager.getInstance().getUnlock(MainActivity.this);
				if (unlockSave != null) {
					unlockAfter();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	// 打开蓝牙后进入扫码
	private void openBlue() {
		// UNLOCK_ORDER "0" marks the scan as an unlock, so onRestart can pick up a number typed on
		// the scanner screen.
		if (BluetoothUtil.turnOnBluetooth()) {
			GApplication.UNLOCK_ORDER = "0";
			startActivityForResult(new Intent(MainActivity.this,
					SweepLockActivity.class), REQUEST_SCAN_CODE);
		}
	}

	/**
	 * Both characteristics come from the bound service: the write one carries unlock frames, and
	 * the read one sends notifications that arrive as data broadcasts.
	 */
	private BluetoothGattCharacteristic writeCharacteristic, readCharacteristic;
	private ProgressHUD bluetoothConnectPro;
	private static final int REQUEST_ENABLE_BT = 1;

	/**
	 * Handles "code@value" socket messages. Branches are tested in order by substring, so any
	 * message containing "3@" anywhere settles the ride before the later codes are checked; "9@3"
	 * does not contain "3@" and reaches its own branch.
	 */
	private final BroadcastReceiver socketMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction() == "com.kaopudian.socket.ACTION_SOCKET_MESSAGE") {
				String data = intent.getStringExtra("socketMsg");
				if (data != null) {
                    if(data.contains("10@0")){

                    }
					String[] datas =data.split("@");
					if(data.length()>6&&data.contains("@")){
						String num = datas[1];
					}
					if(data.contains("3@")){
                        Log.d(TAG, "onReceive----: 结算消息");
							requestLock(rideBikeNumeber);
					}else if (data.contains("8@")){
                        Log.d(TAG, "onReceive----: 临时停车");
						temporaryLock();
					}else if (data.contains("9@1")) {
						// 开锁成功，此车支持临停
						Timer timer = new Timer();
						 // The unlock-success codes 9@1 and 9@2 wait 2000 ms on a Timer thread,
						 // then upload the position and post unlockRunnable to the main thread;
						 // 9@3 does this at once.
						 timer.schedule(new TimerTask() {
							@Override
							public void run() {
								temporaryHint = getResources().getString(R.string.support_temporary_txt);
								locationUpload();
								uiHandler.post(unlockRunnable);
							}
						},2000);
                        Log.d(TAG, "onReceive----: 开锁成功，此车支持临停");

					} else if (data.contains("9@2")) {
						Timer timer = new Timer();
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								// 开锁成功，此车不支持临停
								temporaryHint = getResources().getString(R.string.nonsupport_temporary_txt);
								locationUpload();
								uiHandler.post(unlockRunnable);
							}
						},2000);
                        Log.d(TAG, "onReceive----: 开锁成功，此车不支持临停");

					} else if (data.contains("9@3")) {
						temporaryHint = getResources().getString(R.string.support_temporary_txt);
						locationUpload();
						uiHandler.post(unlockRunnable);
                        Log.d(TAG, "onReceive----: 开锁成功，此车可以临停也可以进桩");
					} else if (data.contains("9@0")) {
						// 开锁失败
						if (unlockDialog != null) {
							// On 9@0 and 00@0 the unlock dialog is closed and the user is told to
							// retry.
							unlockDialog.cancel();
							unlockDialog.dismiss();
						}
						Util.toToastAnimation(MainActivity.this,getResources().getString(R.string.unlock_fail_txt));
                        Log.d(TAG, "onReceive----: 开锁失败");
					} else if (data.contains("7@")) {

					} else if (data.contains("00@0")) {
						// 请求失败，请重试
						Util.toToastAnimation(MainActivity.this,getResources().getString(R.string.request_fail_txt));
						if (unlockDialog != null) {
							unlockDialog.cancel();
							unlockDialog.dismiss();
						}
					}
				}
			}
		}
	};
	/**
	 * True after the server accepts a temporary lock. Both ride runnables keep startTime and
	 * statrtL while it is set, and requestLock clears it.
	 */
	private boolean isTemporary;
	/**
	 * Devices already seen in the current scan are ignored; resetBlueInfo starts a new list for
	 * each scan.
	 */
	private ArrayList<BluetoothDevice> mLeDevices = new ArrayList<BluetoothDevice>();
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device,
							 final int rssi, final byte[] scanRecord) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					addDevice(device, scanRecord);
				}
			});

		}
	};

	/**
	 * Field sizes for parsing the advertising record: one length byte per structure, and 13 bytes
	 * of device name that hold the bike number.
	 */
	private static int LENGH1 = 1;
	private static int DEVICE_NAME_LENGH = 13;

	/**
	 * Reads the bike number out of each advertising record and binds the GATT service for the
	 * device that matches rideBikeNumeber. Records that fail to parse, for example a non-numeric
	 * name, end in the catch, and the device stays in the list, so it is skipped for the rest of
	 * the scan.
	 */
	private void addDevice(BluetoothDevice device, byte[] scanRecord) {
		if (!mLeDevices.contains(device)) {
			mLeDevices.add(device);
			String scanRecordStr = Util.bytesToHexString(scanRecord);
			DataInputStream in;
			try {
				in = new DataInputStream(new ByteArrayInputStream(scanRecord));
				int count = scanRecord.length;

				for (int readCount = 0; readCount < count;) {
					readCount += in.read(scanRecord, readCount, count
							- readCount);
				}
				// The name is located from the first two length bytes: with lengths 2 and 3, it
				// starts at 2 + 3 + 4 = 9 and runs for 13 bytes.
				int firstLenghOff = Util.readByteOff(scanRecord, 0, LENGH1)[0];
				int secondlenghOff = Util.readByteOff(scanRecord, LENGH1
						+ firstLenghOff, LENGH1)[0];

				// 广播包中的设备名即车辆编号
				byte[] deviceName = Util.readByteOff(scanRecord,
						firstLenghOff + secondlenghOff + LENGH1 * 4,
						DEVICE_NAME_LENGH);
				byte[] nameCondition = Util.readByteOff(deviceName, 0, 3);
				byte[] nameNnm = Util.readByteOff(deviceName, 0,
						DEVICE_NAME_LENGH);
				Util.bytesToHexString(nameCondition);

				Log.d("bbbbb", "扫描的设备编号：" + Long.parseLong(new String(nameNnm))
						+ "\n获取的MAC地址:" + device.getAddress());

				// Both sides are compared as longs, so leading zeros in either number do not
				// matter.
				if (Long.parseLong(new String(nameNnm)) == Long
						.parseLong(rideBikeNumeber)) {
					Log.d("aaaaa", "扫描的设备编号：" + Long.parseLong(new String(nameNnm))
							+ "\n获取的MAC地址:" + device.getAddress());
					mScanning = false;
					mDeviceAddress = device.getAddress();
					mDeviceName_HL = device.getName();
					Log.d("连接的设备", mDeviceName_HL + "骑行中的编号" + rideBikeNumeber);
					Intent gattServiceIntent = new Intent(this,
							BluetoothLeService.class);
					bindService(gattServiceIntent, mServiceConnection,
							BIND_AUTO_CREATE);
					// Scanning stops once the match is bound. The callback is then set to null,
					// which is why resetBlueInfo creates a new one for each scan.
					scanLeDevice(false);
					mLeScanCallback = null;
				}
				Log.d("scanRecordStr---", scanRecordStr);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Posts the scan timeout; the disconnect handler removes it with removeCallbacks.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Turns the adapter on if needed, then starts a timed LE scan or stops the current one.
	 * Stopping also marks the connection HUD as connected and closes it 2 seconds later.
	 */
	private void scanLeDevice(final boolean enable) {
		if (!BluetoothUtil.isBluetoothEnabled()) {
			BluetoothUtil.turnOnBluetooth();
		}
		if (enable) {
			// Stops scanning after a pre-defined scan period.
			resetBlueInfo();
			if (mBluetoothAdapter == null) {
				Toast.makeText(this, "不支持蓝牙", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				// The timeout is posted before the scan starts, so every scan ends after
				// SCAN_PERIOD unless the disconnect handler removes the timeout first.
				mHandler.postDelayed(scanRunnable, SCAN_PERIOD);
				mScanning = true;
				mBluetoothAdapter.startLeScan(mLeScanCallback);
			}
		} else {
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
			if (bluetoothConnectPro != null && bluetoothConnectPro.isShowing()) {
				bluetoothConnectPro.setMessage("蓝牙连接成功");
				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						bluetoothConnectPro.dismiss();
						bluetoothConnectPro.cancel();

					}
				}, 2000);

			}
		}
	}

	/**
	 * One click handler for every button on the screen. position is used only by the two tab
	 * views.
	 */
	private class MyClickListener implements View.OnClickListener {

		private int position;

		public MyClickListener() {

		}

		public MyClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.main_menu_btn:
				// Actions that need an account send a logged-out user to RegisterActivity for a
				// REQUEST_LOGIN_CODE result.
				if (isLogin) {
					main_drawer.openDrawer(Gravity.LEFT);
					requestPersonalInfo();
				} else {
					Intent intent = new Intent(MainActivity.this, RegisterActivity.class);
					startActivityForResult(intent, REQUEST_LOGIN_CODE);
				}
				break;
			case R.id.main_search_btn:
				if (isLogin) {
					Intent searchIntent = new Intent(MainActivity.this, AddCommonAddActivity.class);
					Bundle bundle = new Bundle();
					bundle.putDouble("locationLatitude", locationLatitude);
					bundle.putDouble("locationLongitude", locationLongitude);
					bundle.putString("locationAddress", locationAddress);
					bundle.putBoolean("isLogin", isLogin);
					searchIntent.putExtras(bundle);
					startActivityForResult(searchIntent, REQUEST_SEARCH_CODE);
				} else {
					Intent intent = new Intent(MainActivity.this,RegisterActivity.class);
					startActivityForResult(intent, REQUEST_LOGIN_CODE);
				}

				break;
			case R.id.main_text_danche:
				clickBicycleOrSite(position);
				break;
			case R.id.main_text_zhandian:
				clickBicycleOrSite(position);
				break;
			case R.id.main_location_btn:
				moveToPosition(lat, lon);
				setCenterImg();
				if (!isAppnoitmentState&&!isRiding) {
					requestVehicleLocation(lat, lon);
				}

				break;
			case R.id.main_refresh_btn:
				// Within 10 seconds of a refresh, the button only shows a toast; refreshHnadler
				// lifts the block.
				if (isCanRefresh) {
					refresh();
					isCanRefresh = false;
					refreshHnadler.sendEmptyMessageDelayed(0, 10000);
				} else {
					Util.toToastAnimation(
							MainActivity.this,
							getResources().getString(
									R.string.refresh_fast_txt));
				}
				break;
			case R.id.main_customer_service_btn:
				if (isLogin) {
					// The call permission is requested if it is missing, and the contact dialog
					// opens either way.
					if (ActivityCompat.checkSelfPermission(MainActivity.this,
							Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(MainActivity.this,
								new String[] { Manifest.permission.CALL_PHONE },
								REQUEST_SCAN_CODE);
					}
					ShowDialogShare.getInstance().ShowDialog(MainActivity.this,
							MainActivity.this);
				} else {
					Intent intent = new Intent(MainActivity.this,
							RegisterActivity.class);
					startActivityForResult(intent, REQUEST_LOGIN_CODE);
				}
				break;
			case R.id.main_sweeplock_btn:
				// unLock is set before the checks. A later 81 packet starts requestUnlock only
				// once a bike number has been scanned and connected.
				unLock = true;
				boolean isOpenBlue = BluetoothUtil.isBluetoothEnabled();
				// Checks run in order: login, then deposit, then real-name authentication, then
				// balance. The first one missing opens its screen.
				if (isLogin && isHaveDeposit && isHaveBalance
						&& isAuthentication) {
					if (isOpenBlue) {
						GApplication.UNLOCK_ORDER = "0";
						startActivityForResult(new Intent(MainActivity.this,
								SweepLockActivity.class), REQUEST_SCAN_CODE);
					} else {
						openBlue();
					}
				} else {
					if (!isLogin) {
						Intent intent = new Intent(MainActivity.this,
								RegisterActivity.class);
						startActivityForResult(intent, REQUEST_LOGIN_CODE);
					} else if (!isHaveDeposit) {
						Intent intent = new Intent(MainActivity.this,
								PayDepositActivity.class);
						startActivity(intent);
					} else if (!isAuthentication) {
						Intent intent = new Intent(MainActivity.this,
								AuthenticationNameActivity.class);
						startActivity(intent);
					} else if (!isHaveBalance) {
						Intent intent = new Intent(MainActivity.this,
								RechargeActivity.class);
						intent.putExtra("blance",blance);
						startActivity(intent);
					}
				}

				break;

			case R.id.main_adopt_btn:
				// Claiming needs login, deposit and authentication, but not balance.
				if (!isLogin) {
					Intent intent = new Intent(MainActivity.this,
							RegisterActivity.class);
					startActivityForResult(intent, REQUEST_LOGIN_CODE);
				} else {
					if (!isHaveDeposit) {
						Intent intent = new Intent(MainActivity.this,
								PayDepositActivity.class);
						startActivity(intent);
					} else {
						if (!isAuthentication) {
							Intent intent = new Intent(MainActivity.this,
									AuthenticationNameActivity.class);
							startActivity(intent);
						} else {
							goOtherActivity(ActivityManager.MY_CLAIM_ACTIVITY);
						}
					}
				}
				break;
				// 左侧菜单
			case R.id.main_left_menu_title:
				goOtherActivity(ActivityManager.PERSONAL_INFORMATION_ACTIVITY);
				break;
			case R.id.main_left_reputation_btn:
				goOtherActivity(ActivityManager.CREDIT_SCORE_ACTIVITY);
				break;
			case R.id.main_left_icon:
				goOtherActivity(ActivityManager.PERSONAL_INFORMATION_ACTIVITY);
				break;
			case R.id.main_left_mytrip_btn:
				goOtherActivity(ActivityManager.MY_TRIP_ACTIVITY);
				break;
			case R.id.main_left_myinformation_btn:
				goOtherActivity(ActivityManager.BASE_WEBVIEW_ACTIVITY,
						"/message.html");
				break;
			case R.id.main_left_mywallet_btn:
				goOtherActivity(ActivityManager.MY_WALLET_ACTIVITY);
				break;
			case R.id.main_left_myClaim_btn:
				if (!isHaveDeposit) {
					Intent intent = new Intent(MainActivity.this,
							PayDepositActivity.class);
					startActivity(intent);
				} else if (!isAuthentication) {
					Intent intent = new Intent(MainActivity.this,
							AuthenticationNameActivity.class);
					startActivity(intent);
				} else {
					goOtherActivity(ActivityManager.MY_CLAIM_ACTIVITY);
				}

				break;
			case R.id.main_left_mydiscount_btn:
				goOtherActivity(ActivityManager.MY_COUPON_ACTIVITY);
				break;
			case R.id.main_left_invitefriends_btn:
				goOtherActivity(ActivityManager.INVITE_FRIENDS_ACTIVITY);
				break;
			case R.id.main_left_useguide_btn:
				goOtherActivity(ActivityManager.BASE_WEBVIEW_ACTIVITY,
						"/userGuide.html");
				break;
			case R.id.main_left_setting_btn:
				goOtherActivity(ActivityManager.BASE_WEBVIEW_ACTIVITY,
						"/settings.html");
				break;
			case R.id.main_appointment_btn:
				// The button's label decides between reserving and cancelling; see
				// initReservationView and setAppointmentView.
				if (main_appointment_btn.getText().equals(
						getResources().getString(R.string.appointment_txt))) {// 预约
					if (isLogin && isHaveDeposit && isHaveBalance
							&& isAuthentication) {
						requestVehicleReservation();// 预约车辆
					} else {
						if (!isLogin) {
							Intent intent = new Intent(MainActivity.this,
									RegisterActivity.class);
							startActivityForResult(intent, REQUEST_LOGIN_CODE);
						} else if (!isHaveDeposit) {
							Intent intent = new Intent(MainActivity.this,
									PayDepositActivity.class);
							startActivity(intent);
						} else if (!isHaveBalance) {
							Intent intent = new Intent(MainActivity.this,
									RechargeActivity.class);
							startActivity(intent);
						} else if (!isAuthentication) {
							Intent intent = new Intent(MainActivity.this,
									AuthenticationNameActivity.class);
							startActivity(intent);
						}
					}
				} else {
					if (main_appointment_btn.getText()
							.equals(getResources().getString(
									R.string.cancle_appointment_txt))) { // 取消预约
						unVehiclereservation(appointmentBikenumber);
					}
				}
				break;
			case R.id.can_not_settlement:// 不可以结算
				goOtherActivity(ActivityManager.BASE_WEBVIEW_ACTIVITY,
						"/unableCheckout.html");
				break;
			case R.id.main_desterilize_button:
				// isStopUnlock makes the next 81 status packet send the unlock frame, covering the
				// case where restoreVehicleStatu has to scan and reconnect first.
				isStopUnlock = true;
				unLockProgressHUD = ProgressHUD.show(MainActivity.this,
						getResources().getString(R.string.unlocking_txt), true,
						true, null);
				if (!BluetoothUtil.isBluetoothEnabled()) {
					BluetoothUtil.turnOnBluetooth();
				}
				restoreVehicleStatu();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 蓝牙广播监听
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		// Turns GATT broadcasts from BluetoothLeService into ride actions: services discovered,
		// data received, or connection lost.
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.kaopu.bluetooth.ACTION_GATT_SERVICES_DISCOVERED"
					.equals(action)) {// 发现可用服务GATT
				// Enables notifications on the read characteristic, so the lock's 81, 82 and 83
				// packets arrive as data broadcasts.
				if (connectState) {
					readCharacteristic = bluetoothLeService
							.getReadGattCharacteristic();
					bluetoothLeService.readCharacteristic(readCharacteristic);
					bluetoothLeService.setCharacteristicNotification(
							readCharacteristic, true);
				}
			} else if ("com.kaopu.bluetooth.ACTION_DATA_AVAILABLE".equals(action)) {// 接受有用数据
				byte[] data = intent
						.getByteArrayExtra("com.kaopu.bluetooth.EXTRA_DATA");
				if (data != null && data.length > 0) {
					final StringBuilder stringBuilder = new StringBuilder(
							data.length);
					for (byte byteChar : data) {
						stringBuilder.append(String.format("%02X ", byteChar));
					}
					Log.d(TAG, "data----" + stringBuilder.toString());
				}
				// Byte 1 is the packet kind, formatted as two hex digits. Formatting a Byte adds
				// 256 to negative values, so 0x82 becomes "82", not a negative number.
				String condition = String.format("%02X",
						ReadUtil.readByteOff(data, 1, 1)[0]).trim();
				switch (condition) {
				case "82":
					//车锁开锁返回，1表示成功，其它为开锁失败
					if (unlockDownTimer != null) {
						// Any 82 reply ends the unlock wait, so the watchdog stops whether the
						// unlock succeeded or failed.
						unlockDownTimer.cancel();
					}
					//设置锁的电量
					lockelectricity = ReadUtil.readByteOff(data, 2, 1)[0];
					// Byte 3 equal to 1 means the lock opened. The MAC is then saved for
					// reconnection, the ride state receiver is registered, and the pending unlock
					// record is stored and uploaded.
					if (ReadUtil.readByteOff(data, 3, 1)[0] == 1) {
						initDialog();
						UnLockSuccess();
						uiHandler.post(unlockRunnable);
						showPrompt();
						UserManager.getInstance().saveMacAddress(
								MainActivity.this, mDeviceAddress);
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								registerReceiver(bluetoothStateReceiver,
										Configs.bluetoothIntentFilter());
							}
						});
						UserManager.getInstance().saveUnlock(
								MainActivity.this, unlockSave);
						unlockAfter();// 解锁后保存的信息，上传服务器

					} else {
						// A failed unlock releases the service at once and closes the HUD and the
						// dialog after 1800 ms, so the failure text can be read.
						unLockProgressHUD = ProgressHUD.show(MainActivity.this,
								getResources().getString(R.string.unlock_fail),
								true, true, null);
						if (unlockDialog != null) {
							unlockDialog.setPrompt(getResources().getString(
									R.string.unlock_fail));
						}
						try {
							if (bluetoothLeService != null) {
								bluetoothLeService.disconnect();
								bluetoothLeService.close();
								bluetoothLeService = null;
							}
							unbindService(mServiceConnection);
						} catch (Exception e) {

						}

						uiHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								unLockProgressHUD.cancel();
								unLockProgressHUD.dismiss();
								if (unlockDialog.isShowing()) {
									unlockDialog.cancel();
									unlockDialog.dismiss();
								}
							}
						}, 1800);
					}
					break;
					// Status packet fields: byte 3 battery, byte 4 lock state, byte 5 error code,
					// byte 6 status, bytes 7 to 11 the last phone, bytes 12 to 15 the length, and
					// bytes 16 and 17 the connection count.
					case "81":
						//车锁状态
						int lockstatu =ReadUtil.readByteOff(data,4,1)[0];

						errorcode = ReadUtil.readByteOff(data,5,1)[0];
						status = ReadUtil.readByteOff(data,6,1)[0];
						byte[] userphone=ReadUtil.readByteOff(data,7,5);
						unLockLength = ReadUtil.bytesToInt4(
								ReadUtil.readByteOff(data, 12, 4), 0);
						//设置锁的电量
						lockelectricity = ReadUtil.readByteOff(data, 3, 1)[0];
						// The two count bytes are read as one hex number: 0x01 0x2C gives "012C",
						// which is 300.
						connectionCount = String.valueOf(Integer.parseInt(ReadUtil.bytesToHexString(ReadUtil.readByteOff(data,16,2)),16));
						String lastUserPhoneHex= ReadUtil.bytesToHexString(userphone);
						// The phone bytes are read as one hex number and stored in decimal, so
						// they can be compared with the user's phone number string.
						lastuserPhoneNumber=String.valueOf(Long.parseLong(lastUserPhoneHex,16));
						Log.d("lastuserPhoneNumber",lastuserPhoneNumber);

						//获取了硬件返回的手机号和数量，需要进行判断
						if(UserManager.getInstance().getUserLoginInfo().getUsetype()==2&&lastuserPhoneNumber.equals(UserManager.getInstance().getUserLoginInfo().getPhonenumber())&&lockstatu==2){
							//如果当前用户使用状态为2，并且接收到的上次使用的手机号为当前用户的手机号，并且车锁状态是锁状态，请求锁车接口
							Log.d("bluetooth","=======如果当前用户使用状态为2，并且接收到的上次使用的手机号为当前用户的手机号，并且车锁状态是锁状态，请求锁车接口");
							requestLock(rideBikeNumeber);
						}else if(UserManager.getInstance().getUserLoginInfo().getUsetype()==2&&lastuserPhoneNumber.equals(UserManager.getInstance().getUserLoginInfo().getPhonenumber())&&lockstatu==3){
							//如果当前用户使用状态为2，并且接收到的上次使用的手机号为当前用户的手机号，如果车锁是故障状态，直接给用户结算
							Log.d("bluetooth","=======如果当前用户使用状态为2，并且接收到的上次使用的手机号为当前用户的手机号，如果车锁是故障状态，直接给用户结算");
							requestLock(rideBikeNumeber);
						}

						// A pending scan unlock or reunlock waits for this packet, because both
						// need the connection count it carries.
						if (unLock) {// 开锁
							unLock = false;
							requestUnlock(rideBikeNumeber);
						}
						if (isStopUnlock) {
							isStopUnlock = false;
							sendUnlockCommand();
						}
						break;
				// Close reply: byte 3 equal to 2 means closed. In the background the ride settles
				// at once; in the foreground the user chooses between temporary parking and
				// ending.
				case "83":
					//车锁关锁返回
					errorcode = ReadUtil.readByteOff(data, 4, 1)[0];
					status = ReadUtil.readByteOff(data, 5, 1)[0];
					unLockLength = ReadUtil.bytesToInt4(
							ReadUtil.readByteOff(data, 11, 4), 0);
					//设置锁的电量
					lockelectricity = ReadUtil.readByteOff(data, 2, 1)[0];
					if (ReadUtil.readByteOff(data, 3, 1)[0] == 2) {
						if (Util.isBackground(MainActivity.this)) {
							requestLock(rideBikeNumeber);
						} else {
							showSelectDialog();
						}
					} else {
						Util.toToastAnimation(MainActivity.this, "关锁失败，如果锁环已扣好，请联系客服手工结算");
					}
						break;
					default:
						break;
				}
			} else if ("com.kaopu.bluetooth.ACTION_GATT_DISCONNECTED"
					.equals(action)) {
				// A lost connection releases the service, cancels the scan timeout and unbinds;
				// during a ride with the adapter on, a new scan starts to reconnect.
				Log.d("bluetooth", "================蓝牙断开了");
				// 连接断开，清理连接并在骑行中重新扫描
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							if (bluetoothLeService != null) {
								bluetoothLeService.disconnect();
								bluetoothLeService.close();
								bluetoothLeService = null;
							}
							if (unlockDialog != null && unlockDialog.isShowing()) {
								unlockDialog.dismiss();
								unlockDialog.cancel();
							}
							mHandler.removeCallbacks(scanRunnable);
							Util.toToastAnimation(MainActivity.this, "开锁失败，请再次尝试", 1800);
							unbindService(mServiceConnection);

							if (isRiding && BluetoothUtil.isBluetoothEnabled()) {
								scanLeDevice(true);
							}

						} catch (Exception e) {

						}
					}
				});

			}

		}
	};

	/**
	 * 返回键的处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open, unreserved preview panel; otherwise it moves the task to the
		// background, so the activity is never finished by back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isAppnoitmentState && isShowAppointmenView) {
				cancleAppnoitment();
				removeOverlay();
			} else if (isRiding) {
				moveTaskToBack(false);
			} else {
				moveTaskToBack(false);
			}
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * 退出应用程序
	 */
	private void exit() {
		// A first press only shows a toast and arms isExit for 2000 ms; a second press inside that
		// window exits the app through ActivityManager.
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.quit_app_txt),
					Toast.LENGTH_SHORT).show();
			mEHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			((ActivityManager) ActivityManager.getInstance(ActivityManager.class))
					.AppExit();
		}
	}
}
