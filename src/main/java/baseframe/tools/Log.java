/*
 * Forwards debug and error messages, with their tag, straight to android.util.Log.
 */
package baseframe.tools;

/**
 * 日志，替代android.util.Log
 */
public class Log {

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
