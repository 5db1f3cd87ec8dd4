/*
 * Drives MainActivity, the map screen, against the test server and a simulated BikeLock, with the
 * device fix and permissions set before each test and Robolectric's paused main looper advanced by
 * hand. start builds a fresh activity into the static screen controller and returns once the map
 * shows bike markers, while markers, popup and startedAction read back what the screen showed or
 * launched. Rides are begun by scan or type; until moves the looper in step with the wall clock
 * while the lock and the periodic uploads run, moveAndUpload waits for the server to record a
 * point, and hold seeds an open ride that the next start restores. Tests that need a user call
 * signIn first, since the stored userid and token decide which server user the screen loads.
 */
package ui.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.kaopudian.spbike.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;
import java.util.Locale;

import android.bluetooth.BluetoothAdapter;

import apiserver.State;
import lock.BikeLock;
import baseframe.manager.ActivityManager;
import baseframe.manager.UserManager;
import baseframe.tools.Util;
import ui.service.SendNotifactionService;

/** The main screen: map and bikes, sign-in gates, the drawer, reservations. */
public class MainActivityTest extends Screens {

    /**
     * The device fix used by every test; the tests expect 8 bike markers around it.
     */
    static final double LAT = 22.5431, LON = 114.0579;

    @Before
    public void device() {
        // isCanRefresh is a static of MainActivity, so a value left by an earlier test would carry
        // over; it is set back to true before each one.
        ReflectionHelpers.setStaticField(MainActivity.class, "isCanRefresh", true);
        // Location and phone permissions are granted up front so no permission request interrupts
        // the screens.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE);
        locate(app, LAT, LON);
    }

    /**
     * The stored login of a seed or new user, as the sign-up screen leaves it; the token is this test's own, so the
     * server refuses the uploads of riding screens that earlier tests left running.
     */
    State.User signIn(State.User user) {
        // nanoTime makes each call's token differ even for the same user, so screens started
        // before a second signIn hold a stale token.
        user.token = "token-" + user.userid + "-" + System.nanoTime();
        // commit writes synchronously, so the screen built right after reads the new login.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt("userid", user.userid).putString("token", user.token).commit();
        return user;
    }

    /**
     * The controller of the last screen built by start; type pauses and restarts it around the
     * scanner's input screens.
     */
    static ActivityController<MainActivity> screen;

    static MainActivity start() throws Exception {
        // Returns only once the map view holds at least one child, taken as the bikes having
        // loaded.
        MainActivity main = (screen = Robolectric.buildActivity(MainActivity.class).setup()).get();
        waitFor(() -> markers(main).getChildCount() > 0);
        return main;
    }

    static ViewGroup markers(Activity main) {
        // The bike markers are child views of the map view, so its child count is the number of
        // bikes shown.
        return main.findViewById(R.id.main_mapview);
    }

    static PopupWindow popup() {
        // Popups are tracked on the application's shadow, so this is the latest popup of any
        // screen, not only the current one.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static String startedAction(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Explicit intents are compared by class name and ActivityManager ones by action, so both
        // kinds fit one string comparison.
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    /** Like waitFor, with the clock running along (the lock advertises and answers on it). */
    static void until(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        until(15, condition);
    }

    static void until(int seconds, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Polls every 10 ms of real time and advances the looper 10 ms each round, so delayed
        // handlers keep pace with threads sleeping on the wall clock; past the limit it fails with
        // an AssertionError.
        for (long end = System.currentTimeMillis() + seconds * 1000L; !condition.call(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached in " + seconds + " s");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    static void idleFor(long seconds) throws Exception {
        // Moves the looper in 100 ms steps, seconds * 10 of them, e.g. 1 s is 10 steps; the 2 ms
        // sleep gives background threads a turn between steps.
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(2);
        }
    }

    @Test
    public void startShowsNearbyBikesFillsTheMenuAndOffersCoupons() throws Exception {
        State.User user = signIn(server.state.user(10001));
        MainActivity main = start();

        LatLng centre = ((MapView) markers(main)).getMap().getCameraPosition().target;
        // The camera was centred on the device fix, to within 1e-4 degrees.
        assertEquals(LAT, centre.latitude, 1e-4);
        assertEquals(LON, centre.longitude, 1e-4);
        assertEquals(8, markers(main).getChildCount());
        // The screen starts SendNotifactionService; the service is run by hand here so its
        // foreground notification can be checked.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(SendNotifactionService.class.getName(), service.getComponent().getClassName());
        SendNotifactionService notifier = Robolectric.buildService(SendNotifactionService.class, service).create()
                .startCommand(0, 1).get();
        assertNotNull(shadowOf(notifier).getLastForegroundNotification());

        // The drawer's details and the coupon popup arrive from separate calls, so both are
        // awaited.
        waitFor(() -> text(main, R.id.main_left_username).length() > 0 && popup() != null);
        assertEquals("骑行达人", text(main, R.id.main_left_username));
        assertEquals("13800138000", text(main, R.id.main_left_userid));
        assertEquals("信用积分：100", text(main, R.id.main_left_reputation_btn));
        PopupWindow coupons = popup();
        assertTrue(coupons.isShowing());
        coupons.getContentView().findViewById(R.id.coupon_collection_close_btn).performClick();
        assertFalse(coupons.isShowing());
        // Closing the popup leaves the coupon uncollected on the server.
        assertFalse(user.coupons.get(3).collected);

        MainActivity again = start();
        // A second start shows another coupon popup; waiting until popup() is no longer the closed
        // one makes sure the button pressed belongs to the new one.
        waitFor(() -> popup() != coupons);
        popup().getContentView().findViewById(R.id.coupon_collection_btn).performClick();
        assertFalse(popup().isShowing());
        // Collecting marks every coupon of the user collected on the server, and then the coupon
        // list is opened.
        waitFor(() -> user.coupons.stream().allMatch(c -> c.collected));
        waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(ActivityManager.MY_COUPON_ACTIVITY, startedAction(again));
    }

    @Test
    public void signedOutButtonsOpenSignUpAndSignedInGatesGoInOrder() throws Exception {
        MainActivity main = start();
        for (int id : new int[] {R.id.main_menu_btn, R.id.main_search_btn, R.id.main_sweeplock_btn,
                R.id.main_adopt_btn, R.id.main_customer_service_btn}) {
            main.findViewById(id).performClick();
            // Signed out, every one of these buttons opens RegisterActivity instead of its own
            // screen.
            assertEquals(RegisterActivity.class.getName(), startedAction(main));
        }

        // A new user has none of the prerequisites, so the gates below are met one step at a time.
        State.User user = signIn(server.state.newUser("13900000001"));
        main = start();
        MainActivity signedIn = main;
        waitFor(() -> signedIn.findViewById(R.id.main_left_username) != null && text(signedIn, R.id.main_left_username).length() > 0);
        // Scanning checks the deposit, then the real name, then the balance; claiming checks the
        // deposit, then the real name, then opens the claim screen.
        String[] scanOrder = {PayDepositActivity.class.getName(), AuthenticationNameActivity.class.getName(),
                RechargeActivity.class.getName()};
        String[] claimOrder = {PayDepositActivity.class.getName(), AuthenticationNameActivity.class.getName(),
                ActivityManager.MY_CLAIM_ACTIVITY};
        for (int step = 0; step < 3; step++) {
            main.findViewById(R.id.main_sweeplock_btn).performClick();
            assertEquals(scanOrder[step], startedAction(main));
            main.findViewById(R.id.main_adopt_btn).performClick();
            assertEquals(claimOrder[step], startedAction(main));
            // the user fixes that step; the menu reloads the personal info
            if (step == 0) user.cash = 99;
            // A name passes the real-name gate, and the balance of -1 is why the third scan still
            // opens RechargeActivity while the third claim goes through.
            if (step == 1) { user.username = "李四"; user.balance = -1; }
            // Opening the menu reloads the personal info; waiting until UserManager holds the new
            // cash and balance makes the next clicks see the fixed step.
            main.findViewById(R.id.main_menu_btn).performClick();
            waitFor(() -> UserManager.getInstance().getPersonalInfo().getCash() == user.cash
                    && UserManager.getInstance().getPersonalInfo().getBalance() == user.balance);
        }
    }

    @Test
    public void drawerRowsSearchLocateAndRefresh() throws Exception {
        signIn(server.state.user(10001));
        MainActivity main = start();
        waitFor(() -> text(main, R.id.main_left_username).length() > 0);
        // Each row holds the view to click, the action it must start, and a page path that must
        // appear in the extras, or null.
        Object[][] rows = {
                {R.id.main_left_menu_title, ActivityManager.PERSONAL_INFORMATION_ACTIVITY, null},
                {R.id.main_left_icon, ActivityManager.PERSONAL_INFORMATION_ACTIVITY, null},
                {R.id.main_left_reputation_btn, ActivityManager.CREDIT_SCORE_ACTIVITY, null},
                {R.id.main_left_mytrip_btn, ActivityManager.MY_TRIP_ACTIVITY, null},
                {R.id.main_left_myinformation_btn, ActivityManager.BASE_WEBVIEW_ACTIVITY, "/message.html"},
                {R.id.main_left_useguide_btn, ActivityManager.BASE_WEBVIEW_ACTIVITY, "/userGuide.html"},
                {R.id.main_left_setting_btn, ActivityManager.BASE_WEBVIEW_ACTIVITY, "/settings.html"},
                {R.id.main_left_mywallet_btn, ActivityManager.MY_WALLET_ACTIVITY, null},
                {R.id.main_left_myClaim_btn, ActivityManager.MY_CLAIM_ACTIVITY, null},
                {R.id.main_left_mydiscount_btn, ActivityManager.MY_COUPON_ACTIVITY, null},
                {R.id.main_left_invitefriends_btn, ActivityManager.INVITE_FRIENDS_ACTIVITY, null}};
        for (Object[] row : rows) {
            main.findViewById((Integer) row[0]).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(row[1], intent.getAction());
            // resolveActivity checks that some declared activity handles the action, so an action
            // no screen takes fails here.
            assertNotNull("a screen takes " + row[1], app.getPackageManager().resolveActivity(intent, 0));
            // The extras are compared in their string form, which contains the page path given in
            // the row.
            if (row[2] != null) assertTrue(String.valueOf(intent.getExtras()), String.valueOf(intent.getExtras()).contains((String) row[2]));
        }

        main.findViewById(R.id.main_search_btn).performClick();
        Intent search = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(AddCommonAddActivity.class.getName(), search.getComponent().getClassName());
        Intent picked = new Intent().putExtra("latitude", 22.55).putExtra("longitude", 114.07);
        // The search screen answers with the picked point in latitude and longitude extras, and
        // the map centres on it.
        shadowOf(main).receiveResult(search, Activity.RESULT_OK, picked);
        MapView map = (MapView) markers(main);
        assertEquals(22.55, map.getMap().getCameraPosition().target.latitude, 1e-6);

        // The location button centres back on the device; the markers are then cleared by hand so
        // a fresh load must bring all 8 back.
        main.findViewById(R.id.main_location_btn).performClick();
        assertEquals(LAT, map.getMap().getCameraPosition().target.latitude, 1e-4);
        markers(main).removeAllViews();
        waitFor(() -> markers(main).getChildCount() == 8);

        main.findViewById(R.id.main_refresh_btn).performClick();
        // A refresh starts the button's animation and reloads the bikes; a second refresh right
        // after is refused with the refresh_fast_txt toast.
        assertNotNull(main.findViewById(R.id.main_refresh_btn).getAnimation());
        markers(main).removeAllViews();
        waitFor(() -> markers(main).getChildCount() == 8);
        main.findViewById(R.id.main_refresh_btn).performClick();
        assertEquals(main.getString(R.string.refresh_fast_txt), ShadowToast.getTextOfLatestToast());

        // the device moves on: locate centres the new fix and shows the 4 bikes around it
        locate(app, 22.5400, 114.0800);
        // The idle lets the new fix reach the screen before the location button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.main_location_btn).performClick();
        assertEquals(114.0800, map.getMap().getCameraPosition().target.longitude, 1e-4);
        waitFor(() -> markers(main).getChildCount() == 4);
    }

    @Test
    public void markerPanelReservationCancelAndRunningOut() throws Exception {
        State.User user = signIn(server.state.user(10001));
        MainActivity main = start();
        waitFor(() -> text(main, R.id.main_left_username).length() > 0);
        Geocoder geocoder = new Geocoder(app);  // the bike's address: looked up at its latitude and longitude
        Address place = new Address(Locale.CHINA);
        place.setAddressLine(0, "福田区福华一路");
        shadowOf(geocoder).setFromLocation(Collections.singletonList(place));
        // Util's static geocoder is swapped for one returning a fixed address, and set back to
        // null afterwards so later tests do not get it.
        ReflectionHelpers.setStaticField(Util.class, "geocoder", geocoder);
        markers(main).getChildAt(0).performClick();
        // The distance and the address arrive asynchronously after the marker tap, so each is
        // awaited.
        waitFor(() -> text(main, R.id.main_distance_rice_or_residual_reservation_txt).endsWith("米"));
        waitFor(() -> text(main, R.id.main_current_location_txt).equals("福田区福华一路"));
        ReflectionHelpers.setStaticField(Util.class, "geocoder", null);
        // The walking time is shown as a whole number of minutes.
        assertTrue(text(main, R.id.main_whenabouts_or_number_txt).matches("约\\d+分钟"));

        // a tap on the map closes the panel while nothing is reserved
        tapMap(main);
        // The bike panel lives in the appointment layout, so a closed panel leaves it with no
        // children.
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.main_appointment_layout)).getChildCount());

        markers(main).getChildAt(0).performClick();
        main.findViewById(R.id.main_appointment_btn).performClick();
        // Reserving makes the server record usetype 1 for the first bike; the screen then switches
        // the button to cancel.
        waitFor(() -> user.usetype == 1);
        waitFor(() -> text(main, R.id.main_appointment_btn).equals("取消预约"));
        assertEquals("8716117000001", user.bikenumber);
        assertEquals("8716117000001", text(main, R.id.main_whenabouts_or_number_txt));
        // The reservation counts down from 15 minutes, so shortly after reserving the remaining
        // time shows 14.
        waitFor(() -> text(main, R.id.main_distance_rice_or_residual_reservation_txt).contains("14"));
        // While a bike is reserved fewer than the usual 8 markers are shown.
        assertTrue(markers(main).getChildCount() < 8);

        // Pressing again cancels: the server returns to usetype 0, the success toast shows and all
        // the bikes come back.
        main.findViewById(R.id.main_appointment_btn).performClick();
        waitFor(() -> user.usetype == 0);
        waitFor(() -> main.getString(R.string.cancel_reservation_success_txt).equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> markers(main).getChildCount() >= 8);

        // restarted with 2 s of the reservation left: the panel comes back and the reservation runs out
        user.usetype = 1;
        user.bikenumber = "8716117000002";
        // The reservation started 15 * 60 * 1000 - 2000 = 898000 ms ago, leaving 2 s, so the
        // restored countdown runs out within the waits below and usetype drops back to 0.
        user.starttime = System.currentTimeMillis() - 15 * 60 * 1000 + 2000;
        MainActivity restarted = start();
        waitFor(() -> text(restarted, R.id.main_appointment_btn).equals("取消预约"));
        assertEquals("8716117000002", text(restarted, R.id.main_whenabouts_or_number_txt));
        waitFor(() -> user.usetype == 0);
    }

    /** Scans the bike's QR code: the scanner's answer reaches the main screen. */
    static void scan(MainActivity main, String text) {
        main.findViewById(R.id.main_sweeplock_btn).performClick();
        Intent scanner = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SweepLockActivity.class.getName(), scanner.getComponent().getClassName());
        // The main screen gets RESULT_OK with the scanned text in the result extra, as the scanner
        // would answer.
        shadowOf(main).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("result", text));
    }

    /** Types the number's last 6 digits on the scanner's input screen; the map is stopped below them, as on a phone. */
    static void type(MainActivity main) {
        main.findViewById(R.id.main_sweeplock_btn).performClick();
        SweepLockActivity scanner = Robolectric.buildActivity(SweepLockActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        // The main screen is paused and stopped while the scanner and keypad are in front, so the
        // restart afterwards runs its return path.
        screen.pause().stop();
        scanner.findViewById(R.id.sweeplock_input_btn).performClick();
        GradeUnlockActivity input = Robolectric.buildActivity(GradeUnlockActivity.class,
                shadowOf(scanner).getNextStartedActivity()).setup().get();
        // Five zeros and a one give 000001, the last 6 digits of bike 8716117000001; determine
        // submits them.
        for (int key : new int[] {R.id.gradeunlock_zero, R.id.gradeunlock_zero, R.id.gradeunlock_zero,
                R.id.gradeunlock_zero, R.id.gradeunlock_zero, R.id.gradeunlock_one, R.id.gradeunlock_determine}) {
            input.findViewById(key).performClick();
        }
        // Back in front, the main screen goes on with the unlock from the typed number.
        screen.restart().resume();
    }

    void bluetoothOn() {
        // Bluetooth has to be on before a ride so the screen can reach the lock.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        bindable();
    }

    /** A ride of the lock (bike 8716117000001 when typed), unlocked from a scanned or a typed number. */
    MainActivity ride(State.User user, BikeLock lock, boolean typed) throws Exception {
        bluetoothOn();
        MainActivity main = start();
        waitFor(() -> text(main, R.id.main_left_username).length() > 0);
        if (typed) type(main);
        else scan(main, lock.number);
        // The unlock is confirmed three ways: the lock is open, the server holds usetype 2, and
        // the ride panel shows the bike number and a timer starting at 00:.
        until(() -> lock.isOpen());
        assertEquals(2, user.usetype);
        // The lock keeps the phone number it was sent with the unlock, which must be the signed-in
        // user's.
        assertEquals(13800138000L, lock.phone());
        until(() -> main.findViewById(R.id.main_ride_bike_number) != null
                && text(main, R.id.main_ride_bike_number).equals(lock.number));
        until(() -> text(main, R.id.main_cuont_time_txt).startsWith("00:"));
        return main;
    }

    /** A ride's way: the start, north, then east. */
    static final double[][] PATH = {{LAT, LON}, {22.5451, 114.0579}, {22.5451, 114.0609}};

    static float metres(double[] from, double[] to) {
        // AMapUtils computes the straight-line distance in metres between two [lat, lon] pairs.
        return AMapUtils.calculateLineDistance(new LatLng(from[0], from[1]), new LatLng(to[0], to[1]));
    }

    /** Moves the device there and waits for the upload (every 20 s while riding) that brings the server that point. */
    void moveAndUpload(State.User user, double[] point) throws Exception {
        locate(app, point[0], point[1]);
        // Waits up to 45 s, more than two 20 s upload periods, until the server's last ride point
        // equals the new fix to within 1e-9 degrees.
        until(45, () -> {
            double[] last = user.ride.points.get(user.ride.points.size() - 1);
            return Math.abs(last[0] - point[0]) < 1e-9 && Math.abs(last[1] - point[1]) < 1e-9;
        });
    }

    @Test
    public void scanUnlocksTheLockAndTheRidePanelRuns() throws Exception {
        State.User user = signIn(server.state.user(10001));
        MainActivity main = start();
        waitFor(() -> text(main, R.id.main_left_username).length() > 0);
        scan(main, "http://not-a-bike");
        // A QR text that is not a bike number is refused on the phone at once with a toast.
        assertEquals(main.getString(R.string.qrcode_non_txt), ShadowToast.getTextOfLatestToast());
        scan(main, "8716117999999");
        // A well-formed but unknown number goes to the server, whose error toast arrives later,
        // hence the wait.
        waitFor(() -> "车辆编号不存在".equals(ShadowToast.getTextOfLatestToast()));

        // The simulated lock, given its bike number and Bluetooth address.
        BikeLock lock = new BikeLock("8716117000001", "C8:FD:19:00:00:01");
        MainActivity riding = ride(user, lock, false);
        assertTrue(text(riding, R.id.main_cost_txt).endsWith("元"));
        // while riding each upload brings the way since the one before; the panel shows the line from the start
        for (int i = 1; i < PATH.length; i++) {
            moveAndUpload(user, PATH[i]);
            // The panel shows the straight line from the start, cut to whole metres, so for
            // PATH[2] it is less than the two legs added together.
            String straight = (int) metres(PATH[0], PATH[i]) + "米";
            until(() -> text(riding, R.id.main_distance_txt).equals(straight));
        }
        // The server adds up each leg, so its distance is the whole path length, within 3 m.
        assertEquals(metres(PATH[0], PATH[1]) + metres(PATH[1], PATH[2]), user.ride.distance, 3);
    }

    @Test
    public void typedNumberUnlocksThenClosingTheLockParksOrEnds() throws Exception {
        State.User user = signIn(server.state.user(10001));
        BikeLock lock = new BikeLock("8716117000001", "C8:FD:19:00:00:01");
        MainActivity main = ride(user, lock, true);
        // The balance and trip count are kept to check the settlement at the end.
        double balance = user.balance;
        int trips = user.trips.size();
        moveAndUpload(user, PATH[1]);

        // temporary parking, then unlock again (the screens the ride started leave the queue first)
        while (shadowOf(main).getNextStartedActivity() != null) ;
        lock.close();
        waitFor(() -> popup() != null && popup().isShowing());
        popup().getContentView().findViewById(R.id.selectTemporaryOrEnd_temporary_button).performClick();
        // Closing the lock brings the choice popup, and temporary parking makes the server hold
        // usetype 3.
        waitFor(() -> user.usetype == 3);
        // The unlock-again button may appear only after a while, so it is polled for up to 10 s
        // with the looper running.
        long end = System.currentTimeMillis() + 10000;
        while (main.findViewById(R.id.main_desterilize_button).getVisibility() != View.VISIBLE
                && System.currentTimeMillis() < end) idleFor(1);
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_desterilize_button).getVisibility());
        main.findViewById(R.id.main_desterilize_button).performClick();
        // the unlocking dialog closes once the unlock's animation has played: from then the way counts from here
        Dialog unlocking = ShadowDialog.getLatestDialog();
        // All three must hold together before the next point is sent, so that point counts toward
        // the ride.
        until(() -> user.usetype == 2 && lock.isOpen() && !unlocking.isShowing());
        moveAndUpload(user, PATH[2]);

        // end: settled by the server with the way ridden, the ride end screen opens
        lock.close();
        waitFor(() -> popup() != null && popup().isShowing());
        popup().getContentView().findViewById(R.id.selectTemporaryOrEnd_end_button).performClick();
        waitFor(() -> user.usetype == 0);
        // Settling adds one trip at the front of the list, with the path's distance, and takes its
        // fee from the balance: after equals before minus fee.
        assertEquals(trips + 1, user.trips.size());
        assertEquals(lock.number, user.trips.get(0).bikenumber);
        assertEquals(metres(PATH[0], PATH[1]) + metres(PATH[1], PATH[2]), user.trips.get(0).distance, 3);
        assertEquals(balance - user.trips.get(0).fee, user.balance, 1e-9);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(ActivityManager.USEEND_ACTIVITY, startedAction(main));
        // After the end no bike panel is left.
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.main_appointment_layout)).getChildCount());
    }

    static void tapMap(Activity main) {
        View map = markers(main);
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart, 5 px from the left and bottom edges, make a short tap on
        // the map.
        map.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, map.getHeight() - 5, 0));
        map.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, map.getHeight() - 5, 0));
    }

    /** The server holds the user's open ride of the bike (2 riding, 3 parked), started a minute ago here. */
    static void hold(State.User user, int usetype, String bike) {
        user.usetype = usetype;
        user.bikenumber = bike;
        user.starttime = System.currentTimeMillis() - 60000;
        user.ride = new State.Trip();
        // The ride starts with one point at the device fix, so later uploads extend a known way.
        user.ride.points.add(new double[] {LAT, LON});
    }

    static boolean choiceShows() {
        // Only the popup with the end button counts, so other popups left showing are not taken
        // for the choice.
        return popup() != null && popup().isShowing()
                && popup().getContentView().findViewById(R.id.selectTemporaryOrEnd_end_button) != null;
    }

    @Test
    public void restartRestoresParkingAndRideAndAnUnansweredCloseSettles() throws Exception {
        State.User user = signIn(server.state.user(10001));
        BikeLock lock = new BikeLock("8716117000001", "C8:FD:19:00:00:01");
        bluetoothOn();
        hold(user, 3, lock.number);
        MainActivity parked = start();
        waitFor(() -> parked.findViewById(R.id.main_desterilize_button) != null
                && parked.findViewById(R.id.main_desterilize_button).getVisibility() == View.VISIBLE);
        assertEquals(lock.number, text(parked, R.id.main_ride_bike_number));

        // The same user is now held as riding, and a new start must bring the ride panel back.
        hold(user, 2, lock.number);
        MainActivity riding = start();
        waitFor(() -> riding.findViewById(R.id.main_ride_bike_number) != null
                && text(riding, R.id.main_ride_bike_number).equals(lock.number));
        assertEquals(riding.getString(R.string.support_temporary_txt), text(riding, R.id.temporary_hint_txt));
        // the restored ride finds its lock again; the lock closes and no choice comes within 20 s
        until(() -> lock.isConnected());
        lock.close();
        until(() -> choiceShows());
        long shown = System.currentTimeMillis();
        // Left unanswered, the choice is settled as an end: more than 19 s must pass after it
        // shows, and it must happen within 25.
        until(25, () -> user.usetype == 0);
        assertTrue(System.currentTimeMillis() - shown > 19000);
        assertFalse(popup().isShowing());
        assertEquals(lock.number, user.trips.get(0).bikenumber);
    }

    /** Presses the latest dialog's positive button and answers the action it starts. */
    static String accept(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The looper runs the click's posted work first; the started action is then read from the
        // application's queue, since the dialog may start it through any context.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction();
    }

    static void back(Activity activity) {
        // Both the down and the up events are sent, so a handler on either one sees a full back
        // press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void serviceCallNetworkBannerBackKeyAndBluetoothOffWhileRiding() throws Exception {
        State.User user = signIn(server.state.user(10001));
        MainActivity main = start();
        waitFor(() -> text(main, R.id.main_left_username).length() > 0);
        // Earlier started activities are cleared so accept reads the call intent.
        shadowOf(app).clearNextStartedActivities();
        main.findViewById(R.id.main_customer_service_btn).performClick();
        AlertDialog call = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.service_phone_number),
                ((TextView) call.findViewById(android.R.id.message)).getText().toString());
        assertEquals(Intent.ACTION_CALL, accept(call));

        // With the network off the banner shows and a dialog offers wireless settings; with it
        // back on the banner hides.
        network(app, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_net_state_layout).getVisibility());
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, accept((AlertDialog) ShadowDialog.getLatestDialog()));
        network(app, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, main.findViewById(R.id.main_net_state_layout).getVisibility());

        // back closes the bike's panel, then moves the app to the background without closing the map
        markers(main).getChildAt(0).performClick();
        waitFor(() -> text(main, R.id.main_distance_rice_or_residual_reservation_txt).endsWith("米"));
        // The first back only closes the bike panel; the second leaves the activity running.
        back(main);
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.main_appointment_layout)).getChildCount());
        back(main);
        assertFalse(main.isFinishing());

        hold(user, 2, "8716117000001");
        MainActivity riding = start();
        waitFor(() -> riding.findViewById(R.id.main_ride_bike_number) != null);
        // Turning Bluetooth off during a restored ride starts DialogActivity.
        bluetooth(app, false);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(DialogActivity.class.getName(), startedAction(riding));
    }
}
