/*
 * RelativeLayout subclass with only the two-argument constructor, so it is built by inflating XML.
 */
package baseframe.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 相对布局容器，布局文件里使用
 */
public class GRelativeLayout extends RelativeLayout {

	public GRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
