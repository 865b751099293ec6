/*
 * Converts between epoch seconds and local calendar fields in the device's default time zone. Each
 * helper builds a fresh Calendar, so none keeps state between calls.
 */
package cn.com.garrivik.abdatabase.helper;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Local-time date helpers. Server times (event datetimes, lock intervals) are in seconds.
 */
public class TimeUtils {

    /** Whether two epoch-second times fall on the same local day. */
    public static boolean isSameDay(long a, long b) {
        Calendar ca = calendar(new Date(a * 1000));
        // Seconds are multiplied by 1000 for Date. Checking year as well as day of year keeps the
        // same day number in two different years apart.
        Calendar cb = calendar(new Date(b * 1000));
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR) && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }

    /** 1 for Monday to 7 for Sunday. */
    public static int getDayOfWeek(Date date) {
        int day = calendar(date).get(Calendar.DAY_OF_WEEK);
        // Calendar numbers the days Sunday 1 to Saturday 7, so Monday 2 gives 1, Saturday 7 gives
        // 6, and Sunday is mapped to 7.
        return day == Calendar.SUNDAY ? 7 : day - 1;
    }

    public static int getDayOfMonth(Date date) {
        return calendar(date).get(Calendar.DAY_OF_MONTH);
    }

    /** Local midnight of the date, in epoch seconds. */
    public static long startOfDayTs(Date date) {
        Calendar c = calendar(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    /** Seconds from midnight as "HH:mm". */
    public static String timeIntervalFormat(long secondsOfDay) {
        // For example, 3725 gives 01:02, with the leftover seconds dropped. Values past one day
        // keep counting hours, so 90000 gives 25:00. Locale.US keeps the digits ASCII.
        return String.format(Locale.US, "%02d:%02d", secondsOfDay / 3600, secondsOfDay % 3600 / 60);
    }

    private static Calendar calendar(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c;
    }
}
