/*
 * Base class for the app's Robolectric tests. Before each test it starts an ApiServer on a free
 * port, points the app at it through the api.url system property, and resets the statics and
 * preferences that would otherwise carry over from the previous test. After each test it stops the
 * server and clears both properties it may have set. The static helpers play device events into
 * the app: a GPS fix, Bluetooth and network changes, real service binding, and a wait that pumps
 * the main looper until a condition holds.
 */
package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import apiserver.ApiServer;
import base.component.GApplication;
import baseframe.manager.UserManager;

/**
 * Base of the app's tests: a fresh API stand-in server for each test, the app pointed at it through
 * api.url, and the statics that outlive a test reset.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * A new server is created for every test, so state added to it in one test never reaches the
     * next.
     */
    protected ApiServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port.
        server = ApiServer.start(0);
        System.setProperty("api.url", server.url());
        app = RuntimeEnvironment.getApplication();
        // Clears the UserManager singleton so the next getInstance() builds a fresh one instead of
        // reusing the previous test's instance.
        Field instance = UserManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // commit() writes synchronously, so the preferences are already empty when the test body
        // starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        GApplication.UNLOCK_ORDER = "";
        GApplication.INPUT_BIKENUMBER = "";
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("api.url");
        // Also undoes bindable(), so tests that never call it do not bind real services.
        System.clearProperty("robolectric.bindRealServices");
    }

    /** Idles the main looper, where answers from the IO thread arrive, until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The 10 s deadline is checked only after the condition, so one last check always runs
        // once the deadline has passed.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // The looper is idled before every check so that results posted from the IO thread are
            // delivered to the main thread first.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            Thread.sleep(20);
        }
    }

    /** Gives the device a GPS fix there. */
    public static void locate(Context app, double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        // The accuracy and the wall-clock and elapsed-realtime stamps all describe the current
        // moment, so the fix is fresh.
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /** The user turns the phone's Bluetooth off or on: the adapter passes TURNING_OFF/TURNING_ON, each step broadcast. */
    public static void bluetooth(Context app, boolean on) {
        // Each array starts at the prior state; the loop begins at 1, so turning on sends
        // OFF→TURNING_ON and then TURNING_ON→ON.
        int[] states = on ? new int[] {BluetoothAdapter.STATE_OFF, BluetoothAdapter.STATE_TURNING_ON, BluetoothAdapter.STATE_ON}
                : new int[] {BluetoothAdapter.STATE_ON, BluetoothAdapter.STATE_TURNING_OFF, BluetoothAdapter.STATE_OFF};
        // The adapter takes its final state before any broadcast, so a receiver that queries the
        // adapter sees it already changed.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
        for (int i = 1; i < states.length; i++) {
            app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                    .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, states[i - 1]).putExtra(BluetoothAdapter.EXTRA_STATE, states[i]));
        }
    }

    /** The phone loses its network or gets it back (Wi-Fi), with the CONNECTIVITY_ACTION broadcast. */
    public static void network(Context app, boolean on) {
        // Turning the network off sets the active network to null.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(on
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        // EXTRA_NO_CONNECTIVITY is true exactly when the network is turned off.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !on));
    }

    /**
     * Lets the app bind its own services, as the system does: the first bindService creates the service and
     * gets its onBind; when the last client unbinds, the service gets onUnbind and onDestroy.
     */
    public static void bindable() {
        // Takes effect for services bound after this call; stopServer() clears the property again.
        System.setProperty("robolectric.bindRealServices", "true");
    }
}
