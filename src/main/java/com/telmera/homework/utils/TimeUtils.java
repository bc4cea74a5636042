/*
 * Time helpers built around the "yyyy-MM-dd HH:mm:ss" text form. They give the current time in
 * that form, the current weekday as a Chinese name, and the difference between two such
 * timestamps. They also pull out the clock part of a timestamp or turn a minutes:seconds string
 * into seconds. The difference methods return the caller's default string when either timestamp
 * fails to parse.
 */
package com.telmera.homework.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {
    public static String getCurrentTime() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currTime = df.format(new Date());
        return currTime;
    }

    public static String getCurrentDayOfWeek() {
        Calendar cal = Calendar.getInstance();
        // Each value Calendar returns here, SUNDAY through SATURDAY, has its own case.
        int day_of_week = cal.get(Calendar.DAY_OF_WEEK);
        String dayOfWeek = null;
        switch (day_of_week) {
            case Calendar.SUNDAY:
                dayOfWeek = "星期日";
                break;
            case Calendar.MONDAY:
                dayOfWeek = "星期一";
                break;
            case Calendar.TUESDAY:
                dayOfWeek = "星期二";
                break;
            case Calendar.WEDNESDAY:
                dayOfWeek = "星期三";
                break;
            case Calendar.THURSDAY:
                dayOfWeek = "星期四";
                break;
            case Calendar.FRIDAY:
                dayOfWeek = "星期五";
                break;
            case Calendar.SATURDAY:
                dayOfWeek = "星期六";
                break;
            default:
                break;
        }
        return dayOfWeek;
    }

    //返回相差时间中的分钟部分(不含天和小时)
    public static String dateDiffByMin(String startTime, String endTime,
                                       String defultValue) {
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        long nd = 1000 * 24 * 60 * 60;
        long nh = 1000 * 60 * 60;
        long nm = 1000 * 60;
        long diff;
        long min = nd;
        try {
            diff = sd.parse(endTime).getTime() - sd.parse(startTime).getTime();
            // E.g. 10:00:00 to 12:35:40 is 9,340,000 ms; modulo one hour leaves 2,140,000, and
            // dividing by 60,000 gives 35.
            min = diff % nd % nh / nm;
            defultValue = String.valueOf(min);
        } catch (ParseException e) {
        }
        return defultValue;
    }

    public static String dateDiffBySecond(String startTime, String endTime,
                                          String defultValue) {
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        long nd = 1000 * 24 * 60 * 60;
        long nh = 1000 * 60 * 60;
        long nm = 1000 * 60;
        long ns = 1000;
        long diff;
        long second = nd;
        try {
            diff = sd.parse(endTime).getTime() - sd.parse(startTime).getTime();
            // Whole days are dropped, so a gap of one day, one hour and five seconds gives 3605;
            // Java's % keeps the sign, so an end before the start yields a negative count.
            long hour = diff % nd / nh;
            long min = diff % nd % nh / nm;
            long sec = diff % nd % nh % nm / ns;
            second = hour * 3600 + min * 60 + sec;

            defultValue = String.valueOf(second);
        } catch (ParseException e) {
        }
        return defultValue;
    }

    public static String getShortTime(String time) {
        if (time.length() > 16) {
            // In the getCurrentTime format, indices 11 to 15 hold HH:mm; input of 16 characters or
            // fewer gives an empty string.
            return time.substring(11, 16);
        }
        return "";
    }

    public static int getSecond(String time) {
        int seconds = 0;
        try {
            String[] strings = time.split(":");
            if (strings.length > 1) {
                // Reads "m:s" as m*60+s, e.g. "3:25" gives 205; extra fields are ignored, and
                // input without a colon or with non-numeric parts returns 0.
                seconds = Integer.valueOf(strings[0]) * 60
                        + Integer.valueOf(strings[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return seconds;
    }
}
