/*
 * Thin wrapper that passes a millisecond timestamp to Util.time2String.
 */
package baseframe.tools;

/**
 * 日期工具类
 */
public class DateUtilsl {

    /**
     * 毫秒时间戳转成 "yyyy-MM-dd HH:mm"
     */
    public static String getDateToString(long millis) {
        return Util.time2String(millis);
    }
}
