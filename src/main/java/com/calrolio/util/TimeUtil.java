/*
 * Time helpers built on the default time zone. They produce a locale-formatted current time, a
 * timestamped image file name, pattern formatting with a fixed fallback, and a date a number of
 * days ahead. They also give a countdown text in Chinese units, whole days in a span, and a
 * past-time check.
 */
package com.calrolio.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    public static String formatCurrentTime(Context context) {
        return DateUtils.formatDateTime(context, System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);

    }

    public static String buildImageFileName() {
        String timeStamp;
        Date currentDate = new Date(System.currentTimeMillis());
        // The name has seconds resolution, so two names built in the same second are identical.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
        timeStamp = sdf.format(currentDate);
        return timeStamp + ".jpg";
    }

    public static String formatTime(long timeInMill, String format) {
        try {
            Date currentDate = new Date(timeInMill);
            // A null or malformed pattern throws here and falls through to the "yyyy-MM-dd HH:mm"
            // format.
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            return sdf.format(currentDate);
        } catch (Exception e) {
            return formatDateMinute(timeInMill);
        }
    }

    public static String formatDateMinute(long timeInMill) {
        Date currentDate = new Date(timeInMill);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(currentDate);
    }

    public static String formatDateAfterDays(long todayTimeInMill, int days, String format) {
        // days * 24 * 60 * 60 is computed in int before * 1000L widens it, so days must not exceed
        // 24855. Every day counts as exactly 24 hours.
        long someDays = days * 24 * 60 * 60 * 1000L;
        long distDayTimeInMill =  todayTimeInMill+ someDays;
        Date currentDate = new Date(distDayTimeInMill);
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(currentDate);
    }

    /**
     * zeroFormat decides whether units that work out to zero print as "0" or "00" plus the unit,
     * or vanish; padZero adds a leading 0 to values below 10. E.g. 90061000 ms with padZero gives
     * "01天01小时01分01秒", and 3661000 ms with zeroFormat false gives "1小时1分1秒".
     */
    public static String formatDuration(long leftInMill, boolean zeroFormat, boolean padZero) {
        String d = padZero ? "00天" : "0天";
        String h = padZero ? "00小时" : "0小时";
        String m = padZero ? "00分" : "0分";
        String s = padZero ? "00秒" : "0秒";
        if (!zeroFormat) {
            d = "";
            h = "";
            m = "";
            s = "";
        }
        //计算天数
        if (leftInMill / (24 * 60 * 60 * 1000) > 0) {
            if (leftInMill / (24 * 60 * 60 * 1000) < 10) {
                if (!padZero) {
                    d = (leftInMill / (24 * 60 * 60 * 1000) + "天");
                } else {
                    d = "0" + (leftInMill / (24 * 60 * 60 * 1000) + "天");
                }
            } else {
                d = (leftInMill / (24 * 60 * 60 * 1000) + "天");
            }
        }
        // Each % leaves the remainder for the next smaller unit. Leftover milliseconds below one
        // second are dropped, and zero or negative input leaves every unit at its default.
        leftInMill %= (24 * 60 * 60 * 1000);
        //计算小时数
        if (leftInMill / (60 * 60 * 1000) > 0) {
            if (leftInMill / (60 * 60 * 1000) < 10) {
                if (!padZero) {
                    h = (leftInMill / (60 * 60 * 1000) + "小时");
                } else {
                    h = "0" + (leftInMill / (60 * 60 * 1000) + "小时");
                }
            } else {
                h = (leftInMill / (60 * 60 * 1000) + "小时");
            }
        }
        leftInMill %= (60 * 60 * 1000);
        //计算分数
        if (leftInMill / (60 * 1000) > 0) {
            if (leftInMill / (60 * 1000) < 10) {
                if (!padZero) {
                    m = (leftInMill / (60 * 1000) + "分");
                } else {
                    m = "0" + (leftInMill / (60 * 1000) + "分");
                }
            } else {
                m = (leftInMill / (60 * 1000) + "分");
            }
        }
        leftInMill %= (60 * 1000);

        if (leftInMill / 1000 > 0) {
            if (leftInMill / 1000 < 10) {
                if (!padZero) {
                    s = (leftInMill / 1000 + "秒");
                } else {
                    s = "0" + (leftInMill / 1000 + "秒");
                }
            } else {
                s = (leftInMill / 1000 + "秒");
            }
        }

        return d + h + m + s;
    }

    public static int toDays(long leftInMill) {
        // Integer division truncates, e.g. 172799999 ms gives 1.
        return (int)(leftInMill / (24 * 60 * 60 * 1000));
    }

    public static boolean isPast(long expireTime) {
        long currentTime = System.currentTimeMillis();
        // Only a strictly later current time counts: a current time equal to expireTime is not
        // past.
        return currentTime - expireTime > 0;
    }
}
