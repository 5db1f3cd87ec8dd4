/*
 * DrawerLayout subclass with only the two-argument constructor, so it is built by inflating XML.
 */
package baseframe.core.custom;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

/**
 * 首页侧滑菜单容器
 */
public class CustomDrawerLayout extends DrawerLayout {

	public CustomDrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
