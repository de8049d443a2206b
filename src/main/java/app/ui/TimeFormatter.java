/*
 * Converts a "yyyy-MM-dd HH:mm:ss" timestamp into a relative label, from years down to minutes, or
 * 刚刚 for under a minute; unparseable input gives an empty string.
 */
package app.ui;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeFormatter {
    public static String formatTimeAgo(String time) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
        Date date = null;
        try {
            date = df.parse(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (date == null) return "";

        if (date == null) return null;

        long moment = new Date().getTime() - date.getTime();
        // Years are 372-day and months 31-day units with integer division, and each test is
        // strictly greater. So 40 days gives "1月前", exactly 60 s gives "刚刚", and a future time
        // also gives "刚刚".
        if (moment > 372L * 24 * 3600 * 1000) {
            return moment / (372L * 24 * 3600 * 1000) + "年前";
        }
        if (moment > 31L * 24 * 3600 * 1000) {
            return moment / (31L * 24 * 3600 * 1000) + "月前";
        }
        if (moment > 24 * 3600 * 1000) {
            return moment / (24 * 3600 * 1000) + "天前";
        }
        if (moment > 3600 * 1000) {
            return moment / (3600 * 1000) + "小时前";
        }
        if (moment > 60 * 1000) {
            return moment / (60 * 1000) + "分钟前";
        }
        return "刚刚";
    }
}
