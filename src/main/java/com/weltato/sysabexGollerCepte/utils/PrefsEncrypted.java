/*
 * Stores settings as primitives or Gson JSON in a private SharedPreferences file. Each call looks
 * the file up again through the application context, using the name from GCGlobalsBase.instance,
 * so that instance must be set before first use. Every write goes through apply, which updates
 * memory at once and saves to disk in the background.
 */
package com.weltato.sysabexGollerCepte.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.weltato.sysabexGollerCepte.GollerCepteBaseApp;

import java.lang.reflect.Type;

/**
 * The app's key/value store, in the SharedPreferences file named by globals.preferencesName.
 * Objects go in as Gson JSON strings and come back through getJson.
 */
public final class PrefsEncrypted {
    /**
     * One Gson instance is shared by all JSON reads and writes.
     */
    private static final Gson gson = new Gson();

    private PrefsEncrypted() {
    }

    private static SharedPreferences prefs() {
        return GollerCepteBaseApp.getContext().getSharedPreferences(
                GCGlobalsBase.instance.getPreferencesName(), Context.MODE_PRIVATE);
    }

    public static boolean contains(String key) {
        return prefs().contains(key);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean _default) {
        return prefs().getBoolean(key, _default);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static int getInt(String key, int _default) {
        return prefs().getInt(key, _default);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static String getString(String key, String _default) {
        return prefs().getString(key, _default);
    }

    /**
     * Whatever gson.toJson produces is stored, so reading it back needs a class or type matching
     * what was written.
     */
    public static <T> void putJson(String key, T t) {
        prefs().edit().putString(key, gson.toJson(t)).apply();
    }

    /** Null when neither a stored value nor the default is there. */
    public static <T> T getJson(String key, String _default, Class<T> cls) {
        // A stored string that does not parse as cls makes Gson throw instead of returning the
        // default.
        return gson.fromJson(prefs().getString(key, _default), cls);
    }

    /**
     * The Type form reads generic values such as lists, as StoryManager does with a TypeToken.
     */
    public static <T> T getJson(String key, String _default, Type type) {
        return gson.fromJson(prefs().getString(key, _default), type);
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
