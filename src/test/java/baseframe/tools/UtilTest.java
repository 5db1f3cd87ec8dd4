/*
 * Checks the static helpers in Util: phone and numeric input checks, time formatting, and the
 * error toast.
 */
package baseframe.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ConnectException;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void phoneAndNumberChecks() {
        // An accepted number has eleven digits; the next two cases each differ from it in only one
        // way.
        assertTrue(Util.checkPhone("13912345678"));
        assertFalse(Util.checkPhone("1391234567"));   // partial input while typing
        assertFalse(Util.checkPhone("12912345678"));  // no such mobile prefix
        assertFalse(Util.checkPhone(""));
        assertFalse(Util.isNumeric(null));
        assertFalse(Util.isNumeric("871611700000a"));
    }

    @Test
    public void timeFormatting() {
        // 3725 s is 1 h, 2 min, 5 s, each written as two digits.
        assertEquals("01:02:05", Util.secToTime(3725));
        // 900000 ms is 15 minutes, shown as minutes:seconds with no hour field.
        assertEquals("15:00", Util.timeParse(15 * 60 * 1000));
        assertEquals("00:00", Util.timeParse(-1000));  // the countdown passes below zero once
    }

    @Test
    public void toastErrShowsServerMessageOrNetworkHint() {
        Context context = RuntimeEnvironment.getApplication();
        // For an ordinary exception the toast shows the exception's message exactly; the
        // ConnectException below instead gets a fixed network hint, not its own message.
        Util.toastErr(context, new RuntimeException("验证码错误"));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        Util.toastErr(context, new ConnectException("Failed to connect to /10.0.0.1"));
        assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
    }
}
