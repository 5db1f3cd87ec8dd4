/*
 * Checks that a user id and token saved through the UserManager singleton read back unchanged.
 */
package baseframe.manager;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;

import testutil.AppTestBase;

public class UserManagerTest extends AppTestBase {

    @Test
    public void keepsTheIdAndTokenItIsGiven() {
        // The activity is only built, not set up; it serves just as the Context for the saved
        // values.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        UserManager.getInstance().saveLocationUserIdOrToken(activity, 10001, "token10001");
        assertEquals(10001, UserManager.getInstance().getLocationUserId(activity));
        assertEquals("token10001", UserManager.getInstance().getLocationToken(activity));
    }
}
