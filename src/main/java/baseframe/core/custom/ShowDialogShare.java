/*
 * Lazily created shared object that shows a dialog with the service phone number from resources.
 * On confirm, it starts a direct call through the given activity.
 */
package baseframe.core.custom;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.kaopudian.spbike.R;

/**
 * 客服：询问是否拨打客服电话
 */
public class ShowDialogShare {
	private static ShowDialogShare instance;

	public static ShowDialogShare getInstance() {
		if (instance == null) {
			instance = new ShowDialogShare();
		}
		return instance;
	}

	public void ShowDialog(Context context, final Activity activity) {
		final String phone = context.getResources().getString(R.string.service_phone_number);
		// The dialog is built on context, while the call is started from activity; the two may be
		// the same object.
		new AlertDialog.Builder(context)
				.setTitle(R.string.service_phone_title)
				.setMessage(phone)
				.setPositiveButton(R.string.service_phone_call, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// ACTION_CALL dials without showing the dialer first. It needs the
						// CALL_PHONE permission, or startActivity throws a SecurityException.
						activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
					}
				})
				.setNegativeButton(R.string.cancel_txt, null)
				.show();
	}
}
