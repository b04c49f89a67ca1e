/*
 * Static logging calls, each forwarded to the matching Timber level; nothing is written unless a
 * Timber tree is planted.
 */
package com.weltato.sysabexGollerCepte.utils;

import timber.log.Timber;

/**
 * The app's log calls, passed on to Timber.
 */
public final class Logger {
    private Logger() {
    }

    public static void d(String message) {
        Timber.d(message);
    }

    public static void d(String message, String tag) {
        // Timber.tag applies only to the log call that follows it.
        Timber.tag(tag).d(message);
    }

    public static void v(String message) {
        Timber.v(message);
    }

    /** Milestones such as "reloaded". */
    public static void status(String message) {
        // Logged at info level.
        Timber.i(message);
    }

    public static void warn(String message) {
        Timber.w(message);
    }

    public static void e(Throwable t) {
        Timber.e(t);
    }
}
