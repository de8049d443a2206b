/*
 * Formats a millisecond duration as minutes and seconds, each padded to two digits; for example,
 * 75500 ms is 75 s, which gives 01:15.
 */
package app.publish.share;

/**
 * 时长格式化
 *
 */
public class DurationFormat {

    /**
     * @param duration 毫秒
     * @return mm:ss
     */
    public static String formatDuration(long duration) {
        // 秒
        int sec = (int) (duration / 1000);
        // Anything under one second, including negative input, gives an empty string. Minutes are
        // not capped, so 6000000 ms gives 100:00.
        if (sec > 0) {
            int minute = sec / 60;
            int second = sec % 60;
            return padTwoDigits(minute) + ":" + padTwoDigits(second);
        }
        return "";
    }

    public static String padTwoDigits(int number) {
        // 0-9
        if (number >= 0 && number < 10) {
            return "0" + number;
        }
        return Integer.toString(number);
    }
}
