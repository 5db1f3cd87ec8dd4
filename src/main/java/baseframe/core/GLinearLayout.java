/*
 * LinearLayout subclass with only the two-argument constructor, so it is built by inflating XML.
 */
package baseframe.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 线性布局容器，布局文件里使用
 */
public class GLinearLayout extends LinearLayout {

	public GLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
