/*
 * Reads and writes ints, longs and booleans in one SharedPreferences file, held in a static field
 * that getInstance fills on its first call. The instance methods all go through that static field,
 * so getInstance must run before any of them.
 */
package com.weltato.sysabexGollerCepte.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Lazy singleton over the "mySharedPrefs" file, like SharedPrefHandlerAd. Only the first call's
 * context is used.
 */
public class SharedPrefHandler {
    public static SharedPrefHandler instance;
    public static final String SHARED_PREF_NAME = "mySharedPrefs";
    /**
     * Being public and static, this field is shared by every caller, inside or outside the class.
     */
    public static SharedPreferences prefs;

    public static SharedPrefHandler getInstance(Context context) {
        if (instance == null) {
            instance = new SharedPrefHandler();
            // Mode 0 is Context.MODE_PRIVATE.
            prefs = context.getSharedPreferences(SHARED_PREF_NAME, 0);
        }
        return instance;
    }

    /**
     * apply updates memory at once and writes to disk later.
     */
    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int _default) {
        return prefs.getInt(key, _default);
    }

    public long getLong(String key, long _default) {
        return prefs.getLong(key, _default);
    }
}
