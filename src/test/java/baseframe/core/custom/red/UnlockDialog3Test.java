package baseframe.core.custom.red;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.kaopudian.spbike.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnlockDialog3Test {

    @Test
    public void durationIsTheGifsTotalFrameTime() {
        UnlockDialog3 dialog = new UnlockDialog3(Robolectric.buildActivity(Activity.class).setup().get());
        dialog.setGIF(R.drawable.unlock_success);
        assertEquals(3 * 500, dialog.getDuration());
        dialog.setGIF(R.drawable.unlocking);
        assertEquals(4 * 200, dialog.getDuration());
    }
}
