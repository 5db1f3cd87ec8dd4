package baseframe.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

import testutil.AppTestBase;
import ui.modes.LocationInfo;
import ui.modes.UnlockSave2;
import ui.modes.UserLoginInfo;

public class UserManagerTest extends AppTestBase {

    /** A new UserManager, as after a restart of the app: only what was stored survives. */
    private static UserManager fresh() throws Exception {
        Constructor<UserManager> constructor = UserManager.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    @Test
    public void keepsAndForgetsWhatItStoresAcrossInstances() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UserManager manager = UserManager.getInstance();
        assertFalse(manager.isAlreadyLogin(activity));
        UserLoginInfo info = new com.google.gson.Gson().fromJson("{\"userid\":7,\"token\":\"t7\"}", UserLoginInfo.class);
        manager.setUserLoginInfo(info);
        manager.saveLocationUserIdOrToken(activity, 7, "t7");
        manager.saveUnlock(activity, new UnlockSave2("t7", 7, 0, 1, "8716117000001", "114.06", "22.54", 90));
        LocationInfo place = new LocationInfo();
        place.setLocationTitle("市民中心");
        ArrayList<LocationInfo> history = new ArrayList<>();
        history.add(place);
        manager.saveSearchDataList(activity, history);
        manager.saveMacAddress(activity, "C8:FD:19:00:00:01");
        assertTrue(manager.h5Url("/help.html").contains("user=7&token=t7"));

        UserManager after = fresh();
        assertTrue(after.isAlreadyLogin(activity));
        assertEquals(7, after.getLocationUserId(activity));
        assertEquals("t7", after.getLocationToken(activity));
        assertEquals("8716117000001", after.getUnlock(activity).getBikenumber());
        assertEquals("市民中心", after.getSearchDataList(activity).get(0).getLocationTitle());
        assertEquals("C8:FD:19:00:00:01", after.getLocationMac(activity));

        after.loginOut(activity);
        after.removeUnlock(activity);
        after.removeMac(activity);
        UserManager cleared = fresh();
        assertFalse(cleared.isAlreadyLogin(activity));
        assertNull(cleared.getUnlock(activity));
        assertNull(cleared.getLocationMac(activity));
        assertTrue(cleared.h5Url("/help.html").contains("user=&token="));
    }
}
