/*
 * ImageView subclass with only the two-argument constructor, so it is built by inflating XML.
 */
package baseframe.core.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 取车dialog的前景图片
 */
public class ClipImageView extends ImageView {

	public ClipImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
