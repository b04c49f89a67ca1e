/*
 * Level-gated logging helpers: each method first compares IdPool.get().getLogLevel() with its own
 * threshold constant, and e and w then send the message plus the joined extra texts to Android's
 * Log under IdPool.LOG_TAG.
 */
package com.sysabex.idpool.android.sdk;

import android.text.TextUtils;
import android.util.Log;

public class IdPoolLog {

    public static void d(String message, String... texts) {
        if (IdPool.get().getLogLevel() >= IdPool.LOG_LEVEL_DEBUG) {
            String text = message + TextUtils.join(", ", texts);
        }
    }

    public static void e(String message, String... texts) {
        if (IdPool.get().getLogLevel() >= IdPool.LOG_LEVEL_ERROR) {
            // The extra texts are joined with ", " and appended directly after message, so
            // e("Failed: ", "a", "b") logs "Failed: a, b".
            Log.e(IdPool.LOG_TAG, message + TextUtils.join(", ", texts));
        }
    }

    public static void i(String message, String... texts) {
        if (IdPool.get().getLogLevel() >= IdPool.LOG_LEVEL_INFO) {
            String text = message + TextUtils.join(", ", texts);
        }
    }

    public static void v(String... texts) {
        if (IdPool.get().getLogLevel() >= IdPool.LOG_LEVEL_VERBOSE) {
            TextUtils.join(", ", texts);
        }
    }

    public static void w(String message, String... texts) {
        if (IdPool.get().getLogLevel() >= IdPool.LOG_LEVEL_WARNING) {
            Log.w(IdPool.LOG_TAG, message + TextUtils.join(", ", texts));
        }
    }
}
