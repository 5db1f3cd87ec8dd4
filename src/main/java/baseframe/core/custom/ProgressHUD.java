/*
 * Loading dialog with a spinner and an optional message. The static show() builds it with the
 * ProgressHUD style and layout, applies the message and cancel settings, and displays it at once.
 */
package baseframe.core.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.kaopudian.spbike.R;

/**
 * 加载中提示框：转圈加一行文字
 */
public class ProgressHUD extends Dialog {

	public ProgressHUD(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * 修改提示文字，显示中也会刷新
	 */
	public void setMessage(CharSequence message) {
		// findViewById finds the view only after setContentView, which is why show() sets the
		// layout before it calls this method.
		TextView txt = (TextView) findViewById(R.id.progress_hud_message);
		// A null or empty message hides the text view entirely (GONE), so no blank line is left
		// under the spinner.
		if (message != null && message.length() > 0) {
			txt.setVisibility(View.VISIBLE);
			txt.setText(message);
		} else {
			txt.setVisibility(View.GONE);
		}
	}

	public static ProgressHUD show(Context context, CharSequence message, boolean indeterminate,
			boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		ProgressHUD dialog = new ProgressHUD(context, R.style.ProgressHUD);
		dialog.setContentView(R.layout.progress_hud);
		dialog.setMessage(message);
		dialog.setCancelable(cancelable);
		// cancelListener runs when the dialog is cancelled, for example with back while it is
		// cancelable, but not on a plain dismiss().
		dialog.setOnCancelListener(cancelListener);
		dialog.show();
		return dialog;
	}
}
