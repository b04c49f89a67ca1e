/*
 * Formats dates in the Turkish locale with a new SimpleDateFormat for each call, using the default
 * time zone.
 */
package com.weltato.sysabexGollerCepte.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Date formatting in Turkish (month names such as "Ocak"). */
public final class TimeUtils {
    private static final Locale TR = new Locale("tr", "TR");

    private TimeUtils() {
    }

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, TR).format(date);
    }

    /**
     * Only the calendar's instant is used; its own time zone is not applied to the output.
     */
    public static String dateToString(Calendar calendar, String pattern) {
        return formatDate(calendar.getTime(), pattern);
    }
}
