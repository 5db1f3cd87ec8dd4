/*
 * ProgressBar that uses the platform's horizontal progress bar style as its default style
 * attribute, so XML does not need to set one.
 */
package baseframe.core.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 取车dialog的取车进度条（水平）
 */
public class SaundProgressBar extends ProgressBar {

	public SaundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}
}
