/*
 * Compares timestamps by calendar day in the device's default time zone and turns a timestamp into
 * a short display string. formatTimestamp calls isNotToday to choose a month-day form for other
 * days. For today it shows a fixed string resource when the time is under a minute old, and
 * otherwise an hour-minute form that follows the device's 12/24-hour setting, both in the locale
 * from PrefsStore.
 */
package com.cmcm.livelock.util;

import android.content.Context;
import android.text.format.DateFormat;

import com.cmcm.livelock.R;
import com.cmcm.livelock.config.PrefsStore;
import com.cmcm.livelock.security.App;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateTimeUtils {
    /**
     * Compares year and day-of-year rather than elapsed time, so 23:59 and 00:01 on the next day
     * count as different days although they are two minutes apart.
     */
    public static boolean isDifferentDay(long oldTime, long newTime) {
        Calendar cal_old = GregorianCalendar.getInstance();
        cal_old.setTime(new Date(oldTime));

        Calendar cal_new = GregorianCalendar.getInstance();
        cal_new.setTime(new Date(newTime));

        return cal_new.get(Calendar.YEAR) != cal_old.get(Calendar.YEAR) || cal_new.get(Calendar.DAY_OF_YEAR) != cal_old.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Does the same check as isDifferentDay, with the current clock as the second instant.
     */
    public static boolean isNotToday(long specTime) {
        Calendar c = Calendar.getInstance();
        Date now = new Date(specTime);
        c.setTime(now);
        Calendar today = Calendar.getInstance();
        return today.get(Calendar.YEAR) != c.get(Calendar.YEAR) || today.get(Calendar.DAY_OF_YEAR) != c.get(Calendar.DAY_OF_YEAR);
    }

    public static String formatTimestamp(Context context, long timestamp) {
        String strTime = null;
        Locale locale = PrefsStore.getInstance(context).getLocale();
        if (isNotToday(timestamp)){
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd", locale);
            strTime = sdf.format(timestamp);
        } else {
            long now = System.currentTimeMillis();
            // A timestamp in the future gives a negative difference, so it also takes this
            // under-a-minute branch.
            if (now - timestamp < 1000 * 60) {
                strTime = App.getInstance().getResources().getString(R.string.ds);
            } else {
                String format;
                if (DateFormat.is24HourFormat(context)) {
                    format = "HH:mm";
                } else {
                    format = "hh:mm aa";
                }
                SimpleDateFormat sdf = new SimpleDateFormat(format, locale);
                strTime = sdf.format(timestamp);
            }
        }
        return strTime;
    }
}
