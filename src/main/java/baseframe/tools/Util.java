/*
 * Shared Android helpers: a single replaceable toast that can be shown from any thread, input
 * checks, time formatting, reverse geocoding, screenshots, badge icons, foreground and version
 * queries, and the hex and slicing routines ReadUtil relies on. The only shared state is the last
 * toast and a lazily built Geocoder, both static.
 */
package baseframe.tools;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.kaopudian.spbike.R;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import base.component.GApplication;

/**
 * 工具类
 */
public class Util {
    /**
     * The last toast shown. It is only touched on the main thread, which lets the next message
     * cancel it.
     */
    private static Toast toast;
    /**
     * Created on the first getAddress call and reused after that.
     */
    private static Geocoder geocoder;

    /**
     * 提示，显示2秒
     */
    public static void toToastAnimation(Context context, String msg) {
        toToastAnimation(context, msg, 2000);
    }

    /**
     * 提示，显示duration毫秒（最长为Toast.LENGTH_LONG），新提示替换旧提示；可在任意线程调用
     */
    public static void toToastAnimation(final Context context, final String msg, final int duration) {
        final Handler handler = new Handler(Looper.getMainLooper());
        // Off the main thread the call re-posts itself, so all toast state is handled on one
        // thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    toToastAnimation(context, msg, duration);
                }
            });
            return;
        }
        if (toast != null) {
            toast.cancel();
        }
        // Shown for LENGTH_LONG and cut short by the delayed cancel, so a duration longer than
        // that has no extra effect. The application context keeps the static field from holding
        // the caller's context.
        final Toast current = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_LONG);
        toast = current;
        current.show();
        // The timer captures this toast rather than the field, so an older timer never cancels a
        // newer message.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                current.cancel();
            }
        }, duration);
    }

    /**
     * 网络请求出错提示：连不上服务器时提示检查网络，否则显示错误信息（服务器的retDesc）
     */
    public static void toastErr(Context context, Throwable t) {
        // SocketTimeoutException is not a SocketException, so it is checked separately. A null
        // message also gets the network text, because there is nothing else to show.
        boolean netError = t instanceof SocketException || t instanceof SocketTimeoutException
                || t instanceof UnknownHostException || t.getMessage() == null;
        toToastAnimation(context, netError ? context.getString(R.string.network_error_txt) : t.getMessage());
    }

    /**
     * 手机号码：1开头，第二位3-9，共11位
     */
    public static boolean checkPhone(String phone) {
        // Matches the whole string: "13812345678" passes, while "12812345678" or ten digits fail.
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    public static boolean isNumeric(String str) {
        // Needs at least one digit. Empty, signed or decimal text returns false.
        return str != null && str.matches("\\d+");
    }

    /**
     * 全部是汉字
     */
    public static boolean isChinese(String str) {
        return str != null && str.matches("[\\u4e00-\\u9fa5]+");
    }

    /**
     * 毫秒时间戳转日期
     */
    public static String time2String(long time) {
        // Uses the device's default time zone. Locale.CHINA only sets the symbols.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
    }

    /**
     * 毫秒转分:秒，负数显示00:00
     */
    public static String timeParse(long duration) {
        // 125000 ms gives 125 s and "02:05". Minutes don't wrap, so one hour shows "60:00".
        long second = Math.max(duration, 0) / 1000;
        return String.format(Locale.CHINA, "%02d:%02d", second / 60, second % 60);
    }

    /**
     * 秒转时:分:秒
     */
    public static String secToTime(int time) {
        return String.format(Locale.CHINA, "%02d:%02d:%02d", time / 3600, time % 3600 / 60, time % 60);
    }

    /**
     * 当前时间，秒
     */
    public static int getCurrentDateWithSecond() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /**
     * 经纬度转地址，会阻塞，在子线程调用；查不到时返回""
     */
    public static String getAddress(String latitude, String longitude) {
        if (geocoder == null) {
            geocoder = new Geocoder(GApplication.getContext(), Locale.CHINA);
        }
        try {
            // Both strings must parse as doubles. A NumberFormatException is not caught here.
            List<Address> addresses = geocoder.getFromLocation(Double.parseDouble(latitude), Double.parseDouble(longitude), 1);
            // Only the first address line of the first match is used. No result or a missing line
            // falls through to "".
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getAddressLine(0) != null) {
                return addresses.get(0).getAddressLine(0);
            }
        } catch (IOException e) {
            Log.e("Util", "getAddress: " + e.getMessage());
        }
        return "";
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 截取当前界面
     */
    public static Bitmap takeScreenShot(Activity activity) {
        View view = activity.getWindow().getDecorView();
        // createBitmap throws if the decor view has not been laid out yet and still has zero width
        // or height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static void removeFromParent(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public static void clearAnimation(View view) {
        view.clearAnimation();
    }

    /**
     * 在图标右上角画红色圆圈和数字
     */
    public static Bitmap generatorNumIcon(Context context, Bitmap icon, boolean isShowNum, String num) {
        // Draws on a mutable copy, so the caller's icon stays unchanged even when no badge is
        // drawn.
        Bitmap numIcon = icon.copy(Bitmap.Config.ARGB_8888, true);
        if (isShowNum) {
            float density = context.getResources().getDisplayMetrics().density;
            float radius = 8 * density;
            // The centre is at (width - r, r), so the circle touches the top and right edges. With
            // density 2, r is 16 px and the text is 20 px.
            float x = numIcon.getWidth() - radius;
            Canvas canvas = new Canvas(numIcon);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.RED);
            canvas.drawCircle(x, radius, radius, paint);
            paint.setColor(Color.WHITE);
            paint.setTextSize(10 * density);
            paint.setTextAlign(Paint.Align.CENTER);
            // ascent is negative, so subtracting half of ascent+descent moves the baseline down
            // and centres the text vertically on the circle.
            canvas.drawText(num, x, radius - (paint.ascent() + paint.descent()) / 2, paint);
        }
        return numIcon;
    }

    /**
     * 应用不在前台
     */
    public static boolean isBackground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks for the process named after the package. If it is not listed, the app counts as in
        // the background.
        for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
            if (info.processName.equals(context.getPackageName())) {
                return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return true;
    }

    /**
     * 版本号（versionCode）
     */
    public static String getVersionCode(Context context) {
        try {
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 字节转十六进制字符串，每字节两位
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder builder = new StringBuilder();
        for (byte b : src) {
            // %02X prints a byte's unsigned value, so -1 becomes "FF". An empty array gives "".
            builder.append(String.format("%02X", b));
        }
        return builder.toString();
    }

    /**
     * 从off开始取length个字节，越界时抛出异常
     */
    public static byte[] readByteOff(byte[] src, int off, int length) {
        byte[] bytes = new byte[length];
        // Throws IndexOutOfBoundsException when off+length runs past src. A negative length fails
        // at allocation.
        System.arraycopy(src, off, bytes, 0, length);
        return bytes;
    }
}
