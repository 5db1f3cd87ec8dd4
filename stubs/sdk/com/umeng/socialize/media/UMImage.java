// Stand-in for the Umeng social SDK (share / sign-in service, not served): an image to share (a bitmap or a resource).
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

/** The share hands on the image's title and description as text; the picture itself stays here. */
public class UMImage extends BaseMediaObject {
    /**
     * Both constructors drop the image, unlike Umeng's.
     */
    public UMImage(Context context, Bitmap bitmap) {
    }

    public UMImage(Context context, int resId) {
    }
}
