/*
 * Stand-in for FragmentViewPager's log helper (com.sbrukhanda.fragmentviewpager.utils.Logger),
 * not served by Maven: writes to Android's log.
 */
package com.sbrukhanda.fragmentviewpager.utils;

import android.util.Log;

public final class Logger {

    private Logger() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
