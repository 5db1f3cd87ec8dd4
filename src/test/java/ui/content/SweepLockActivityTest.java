/*
 * Tests the scan screen and its manual input screen. A scanned text is returned at once as the
 * result. Manual input opens GradeUnlockActivity, which shows a fixed number of slots, takes
 * digits from its own keypad, switches the torch and, on confirm, stores the full bike number in
 * GApplication.INPUT_BIKENUMBER and finishes both screens. The scanner is paused first, so the
 * input screen can open the camera for the torch.
 */
package ui.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kaopudian.spbike.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import base.component.GApplication;
import camera.QrCamera;
import testutil.AppTestBase;

public class SweepLockActivityTest extends AppTestBase {

    @Test
    public void scanningAQrCodeReturnsItsText() throws Exception {
        SweepLockActivity scanner = Robolectric.setupActivity(SweepLockActivity.class);

        // QrCamera.show hands the text to the scanner as a decoded code; the scanner is then
        // expected to finish with it.
        QrCamera.show(scanner, "8716117000042");

        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals("8716117000042", shadowOf(scanner).getResultIntent().getExtras().getString("result"));
    }

    @Test
    public void manualInputFillsTheNumberAndClosesBothScreens() {
        ActivityController<SweepLockActivity> controller = Robolectric.buildActivity(SweepLockActivity.class).setup();
        SweepLockActivity scanner = controller.get();
        scanner.findViewById(R.id.sweeplock_input_btn).performClick();
        Intent started = shadowOf(scanner).getNextStartedActivity();
        assertEquals(GradeUnlockActivity.class.getName(), started.getComponent().getClassName());
        controller.pause();  // the scanner gives the camera up while the input screen is on top
        GradeUnlockActivity input = Robolectric.buildActivity(GradeUnlockActivity.class, started).setup().get();
        LinearLayout slots = input.findViewById(R.id.gradeunlock_input_plate_number);

        // Thirteen slots: the first seven show "*" and the last six take the typed digits.
        assertEquals(13, slots.getChildCount());
        assertEquals("*******", text(slots, 0, 7));
        for (int key : new int[] {R.id.gradeunlock_one, R.id.gradeunlock_two, R.id.gradeunlock_three}) {
            input.findViewById(key).performClick();
        }
        // Typing 1, 2, 3 and deleting once leaves "12" followed by four empty slots.
        input.findViewById(R.id.gradeunlock_delete).performClick();
        assertEquals("12", text(slots, 7, 13));
        input.findViewById(R.id.gradeunlock_determine).performClick();
        // Too few digits: the screen toasts and stays open.
        assertEquals(input.getString(R.string.bikenumber_not_conformity_txt), ShadowToast.getTextOfLatestToast());
        assertFalse(input.isFinishing());

        input.findViewById(R.id.gradeunlock_open_light).performClick();
        // The camera is a private field of the screen, so it is read by reflection.
        Camera camera = ReflectionHelpers.getField(input, "camera");
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        // The second click turns the torch off and releases the camera.
        input.findViewById(R.id.gradeunlock_open_light).performClick();
        assertTrue(shadowOf(camera).isReleased());

        // Adding 9, 0, 5, 7 to "12" fills the six slots with "129057".
        for (int key : new int[] {R.id.gradeunlock_nine, R.id.gradeunlock_zero, R.id.gradeunlock_five, R.id.gradeunlock_seven}) {
            input.findViewById(key).performClick();
        }
        input.findViewById(R.id.gradeunlock_open_light).performClick();  // the torch lit again
        input.findViewById(R.id.gradeunlock_determine).performClick();
        // The full number is the hidden seven-digit prefix "8716117" joined with the six typed
        // digits.
        assertEquals("8716117129057", GApplication.INPUT_BIKENUMBER);
        assertTrue(input.isFinishing());
        // The field is read again because relighting the torch opened another camera, and
        // finishing must release that one too.
        assertTrue(shadowOf((Camera) ReflectionHelpers.getField(input, "camera")).isReleased());
        assertTrue(scanner.isFinishing());
    }

    /**
     * Joins the slot texts from index from up to, but not including, index to.
     */
    private static String text(LinearLayout slots, int from, int to) {
        StringBuilder text = new StringBuilder();
        for (int i = from; i < to; i++) {
            text.append(((TextView) slots.getChildAt(i)).getText());
        }
        return text.toString();
    }
}
