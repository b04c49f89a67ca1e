package com.sysabex.idpool.android.sdk.core;

import com.sysabex.idpool.android.sdk.IdPoolLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

public class Util {

    /**
     * Gives 17 digits with no separators: year 4, month 2, day 2, hour 2, minute 2, second 2 and
     * milliseconds 3.
     */
    public static String DATE_FORMAT = "yyyyMMddHHmmssSSS";

    /**
     * A single SimpleDateFormat shared by all methods. SimpleDateFormat keeps internal state, so
     * it must not be used from several threads at once.
     */
    public static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT);

    /**
     * Formats the date according to {@link #DATE_FORMAT}
     *
     * @param date will be formatted
     * @return formatted date as a {@link String}
     */
    public static String formatDate(Date date) {
        return simpleDateFormat.format(date);
    }

    /**
     * Returns the current time in milliseconds.
     *
     * @return current time in milliseconds
     */
    public static long getCurrentTimeMillis() {
        // Milliseconds since the epoch, the same value as System.currentTimeMillis().
        return new Date().getTime();
    }

    /**
     * Gets the current time in UTC from the current device system.
     *
     * @return current system UTC time as String
     */
    public static String getCurrentTimeUTC() {
        // A separate formatter is used, so the shared one keeps the device's default zone.
        SimpleDateFormat utcFormat = new SimpleDateFormat(DATE_FORMAT);
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return utcFormat.format(new Date());
    }

    /**
     * Generates a UUID
     *
     * @return UUID as String
     */
    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * Returns <code>date</code> if it is not <code>null</code>.
     * Otherwise returns {@link Constant#MIN_DATE}.
     *
     * @param date is checked
     * @return <code>date</code> or {@link Constant#MIN_DATE} by its <code>null</code> state
     */
    public static Date nullSafeDate(Date date) {
        // Null maps to Constant#MIN_DATE, so callers never receive null from here.
        return date == null ? Constant.MIN_DATE : date;
    }

    /**
     * Returns the <code>enum</code>'s name if it is not <code>null</code>.
     * Otherwise returns {@link Constant#NULL}.
     *
     * @param enumerator is checked
     * @return name of <code>enum</code> or {@link Constant#NULL} by its <code>null</code> state
     */
    public static String nullSafeEnumName(Enum enumerator) {
        return enumerator != null ? enumerator.name() : Constant.NULL;
    }

    /**
     * Returns <code>string</code> if it is not <code>null</code>.
     * Otherwise returns {@link Constant#NULL}.
     *
     * @param string is checked
     * @return <code>string</code> or {@link Constant#NULL} by its <code>null</code> state
     */
    public static String nullSafeString(String string) {
        return string == null ? Constant.NULL : string;
    }

    /**
     * Parses given {@link String} to {@link Date}
     *
     * @param str will be parsed
     * @return {@link Date} representation of the given {@link String}
     */
    public static Date parseDate(String str) {
        try {
            // On text that does not match DATE_FORMAT, the error is logged and null is returned.
            return simpleDateFormat.parse(str);
        } catch (ParseException e) {
            IdPoolLog.e("Cannot parse " + str + " as a date.");
            return null;
        }
    }
}
