/*
 * Checks the dialog shown when Bluetooth is off during a ride: with the default adapter's shadow
 * disabled, it asks to turn Bluetooth back on; cancel finishes and leaves the adapter off, confirm
 * finishes and turns it on.
 */
package ui.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.widget.TextView;

import com.kaopudian.spbike.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogActivityTest {

    @Test
    public void bluetoothOffDuringARideAsksToTurnItOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter is switched off before any dialog is built, so both instances start from the
        // Bluetooth-off state.
        shadowOf(adapter).setEnabled(false);

        DialogActivity no = Robolectric.buildActivity(DialogActivity.class).setup().get();
        assertEquals("您当前正在骑行，关闭蓝牙会影响结算结果，是否重新开启蓝牙？",
                ((TextView) no.findViewById(R.id.cancle_claim_dialog_message)).getText().toString());
        no.findViewById(R.id.cancle_claim_dialog_cancel_btn).performClick();
        assertTrue(no.isFinishing());
        assertFalse(adapter.isEnabled());

        // A second instance is needed because the first has finished; the adapter is still off at
        // this point.
        DialogActivity yes = Robolectric.buildActivity(DialogActivity.class).setup().get();
        yes.findViewById(R.id.cancle_claim_dialog_confirm_btn).performClick();
        assertTrue(yes.isFinishing());
        assertTrue(adapter.isEnabled());
    }
}
