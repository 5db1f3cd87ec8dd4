/*
 * Dialog with no title that only shows the stop-bike layout. The title feature is removed before
 * setContentView, because Android requires that order.
 */
package baseframe.core.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.kaopudian.spbike.R;

/**
 * 临时停车成功提示
 */
public class StopBikeDialog extends Dialog {

	public StopBikeDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.stop_bike_dialog_layout);
	}
}
