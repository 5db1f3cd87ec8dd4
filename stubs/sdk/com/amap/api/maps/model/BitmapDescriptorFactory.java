// Stand-in for AMap's 3D map SDK: makes map icons from bitmaps, resources, or a plain coloured pin.
package com.amap.api.maps.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public final class BitmapDescriptorFactory {
    public static final float HUE_RED = 0f;
    public static final float HUE_GREEN = 120f;
    public static final float HUE_AZURE = 210f;

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap, 0);
    }

    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(null, resId);
    }

    /** A round pin of the given hue (0-360). */
    public static BitmapDescriptor defaultMarker(float hue) {
        // A plain 36 px circle in the hue, not AMap's pin-shaped default marker image.
        Bitmap pin = Bitmap.createBitmap(36, 36, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.HSVToColor(new float[]{hue, 0.9f, 0.9f}));
        new Canvas(pin).drawCircle(18, 18, 16, paint);
        return new BitmapDescriptor(pin, 0);
    }
}
