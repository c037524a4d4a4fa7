/*
 * Turns a count of seconds into clock-style text or an hour, minute, second triple. Minutes are
 * the remainder of whole minutes modulo 60, and hours are whole minutes divided by 60.
 */
package com.elvirio.studio.library.utils;

public class DateTimeUtil {

    private static final long minute = 60 * 1000;// 1分钟
    private static final long hour = 60 * minute;// 1小时
    private static final long day = 24 * hour;// 1天
    private static final long month = 31 * day;// 月
    private static final long year = 12 * month;// 年

    /**
     * Drops the hour field under one hour. For example, 3725 is 125 minutes, which gives
     * "01:02:05", while 125 gives "02:05".
     */
    public static String formatVideoTime(int videoTime) {
        String time;
        int second = videoTime % 60;//秒
        int minuteTemp = videoTime / 60;//分
        if (minuteTemp > 0) {
            int minute = minuteTemp % 60;
            int hour = minuteTemp / 60;
            if (hour > 0) {
                time = String.format("%02d:%02d:%02d", hour, minute, second);
            } else {
                time = String.format("%02d:%02d", minute, second);
            }
        } else {
            // Reached when there is less than one whole minute, so 42 prints as "00:42".
            time = String.format("%02d:%02d", minuteTemp, second);
        }
        return time;
    }
    public static int[] formatHms(long videoTime) {
        // The long is cast to int, and hours are not capped at 24. For example, 90000 gives {25,
        // 0, 0}.
        int hour = 0, minute = 0,second = (int) (videoTime % 60);
        int minuteTemp = (int) (videoTime / 60);
        if (minuteTemp > 0) {
            minute = minuteTemp % 60;
            hour = minuteTemp / 60;
        }
        return new int[]{hour, minute, second};
    }

    public static String formatHmsString(long videoTime) {
        int hour = 0, minute = 0, second = (int) (videoTime % 60);
        int minuteTemp = (int) (videoTime / 60);
        if (minuteTemp > 0) {
            minute = minuteTemp % 60;
            hour = minuteTemp / 60;
        }
        // Always prints all three fields, unlike formatVideoTime, so 59 gives "00:00:59".
        return String.format("%02d:%02d:%02d", hour, minute, second);
    }
}
