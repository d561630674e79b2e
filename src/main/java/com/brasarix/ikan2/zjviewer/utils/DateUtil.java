package com.brasarix.ikan2.zjviewer.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date helpers in the app's two forms: a day as "yyyy-MM-dd" (service periods, message days) and a
 * moment as "yyyy-MM-dd HH:mm:ss" (recording times), both in the phone's time zone.
 */
public final class DateUtil {

    private static final String DAY_PATTERN = "yyyy-MM-dd";
    private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private DateUtil() {
    }

    public static String date2String(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** Milliseconds since the epoch as "yyyy-MM-dd HH:mm:ss". */
    public static String stampToDate(long stamp) {
        return date2String(TIME_PATTERN, new Date(stamp));
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" as milliseconds since the epoch.
     *
     * @throws IllegalArgumentException when the text is not in that form
     */
    public static long dateToStamp(String time) {
        try {
            return new SimpleDateFormat(TIME_PATTERN, Locale.getDefault()).parse(time).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a time: " + time, e);
        }
    }

    /** Today as "yyyy-MM-dd". */
    public static String getDay() {
        return dateToStr(new Date());
    }

    /** The day of {@code date} as "yyyy-MM-dd". */
    public static String dateToStr(Date date) {
        return date2String(DAY_PATTERN, date);
    }

    /**
     * The same moment {@code months} months later (earlier when negative); a day missing in the
     * target month becomes its last day (Jan 31 + 1 month = Feb 28/29).
     */
    public static Date calculateByMonth(Date date, int months) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MONTH, months);
        return calendar.getTime();
    }

    /**
     * "yyyy-MM-dd" as the start of that day.
     *
     * @throws IllegalArgumentException when the text is not in that form
     */
    public static Date strToDate(String day) {
        try {
            return new SimpleDateFormat(DAY_PATTERN, Locale.getDefault()).parse(day);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a day: " + day, e);
        }
    }

    /** Every time-zone id the system knows (e.g. "Asia/Shanghai"), sorted. */
    public static String[] fecthAllTimeZoneIds() {
        String[] ids = TimeZone.getAvailableIDs();
        Arrays.sort(ids);
        return ids;
    }
}
