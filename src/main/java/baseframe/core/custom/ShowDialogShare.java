package baseframe.core.custom;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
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
		new AlertDialog.Builder(context)
				.setTitle(R.string.service_phone_title)
				.setMessage(phone)
				.setPositiveButton(R.string.service_phone_call, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 没有拨号权限时打开拨号盘，由用户拨出
						boolean canCall = ContextCompat.checkSelfPermission(activity,
								Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
						activity.startActivity(new Intent(canCall ? Intent.ACTION_CALL : Intent.ACTION_DIAL,
								Uri.parse("tel:" + phone)));
					}
				})
				.setNegativeButton(R.string.cancel_txt, null)
				.show();
	}
}
