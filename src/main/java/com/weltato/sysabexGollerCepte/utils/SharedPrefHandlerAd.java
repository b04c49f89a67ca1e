/*
 * Process-wide wrapper around one SharedPreferences file, with typed put and get pairs plus JSON
 * storage through a shared Gson. getInstance must run first with a Context, because it fills the
 * static prefs and editor that every other method uses. Each write goes through that single shared
 * editor and is applied asynchronously.
 */
package com.weltato.sysabexGollerCepte.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

public class SharedPrefHandlerAd {
    public static SharedPrefHandlerAd instance;
    public static final String SHARED_PREF_NAME = "mySharedPrefsAd";
    public static SharedPreferences.Editor editor;
    public static SharedPreferences prefs;
    public static final Gson gson = new Gson();

    /**
     * Lazily created and not synchronized; the context is used only on the first call, and mode 0
     * is MODE_PRIVATE. Later calls ignore their argument.
     */
    public static SharedPrefHandlerAd getInstance(Context context) {
        if (instance == null) {
            instance = new SharedPrefHandlerAd();
            prefs = context.getSharedPreferences(SHARED_PREF_NAME, 0);
            editor = prefs.edit();
        }
        return instance;
    }

    public void putInt(String key, int value) {
        editor.putInt(key, value);
        editor.apply();
    }

    public void putLong(String key, long value) {
        editor.putLong(key, value);
        editor.apply();
    }

    public void putFloat(String key, float value) {
        editor.putFloat(key, value);
        editor.apply();
    }

    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.apply();
    }

    public void putString(String key, String value) {
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Stores the Gson JSON text as a string; for example, a list of "a" and "b" is saved as
     * ["a","b"].
     */
    public <T> void putJson(String key, T t) {
        editor.putString(key, gson.toJson(t));
        editor.apply();
    }

    public int getInt(String key, int _default) {
        return prefs.getInt(key, _default);
    }

    public long getLong(String key, long _default) {
        return prefs.getLong(key, _default);
    }

    public float getFloat(String key, float _default) {
        return prefs.getFloat(key, _default);
    }

    public boolean getBoolean(String key, boolean _default) {
        return prefs.getBoolean(key, _default);
    }

    /**
     * Only this getter checks prefs and returns null when getInstance has not run; the others use
     * prefs directly.
     */
    public String getString(String key, String _default) {
        String string = null;
        if (prefs != null) {
            string = prefs.getString(key, _default);
        }
        return string;
    }

    /**
     * The default is JSON text that is parsed just like a stored value; Gson returns null when the
     * string is null.
     */
    public <T> T getJson(String key, String _default, Class<T> cls) {
        return gson.fromJson(prefs.getString(key, _default), cls);
    }

    /**
     * This overload takes a Type, so generic targets such as lists can be read.
     */
    public <T> T getJson(String key, String _default, Type type) {
        return gson.fromJson(prefs.getString(key, _default), type);
    }

    public Map<String, ?> getAll() {
        return prefs.getAll();
    }

    public void remove(String key) {
        editor.remove(key);
        editor.apply();
    }

    /**
     * Matches keys by prefix: with badKeys ["ad_"], "ad_banner" and "ad_time" are removed but
     * "my_ad" is kept. All removals are committed by a single apply at the end.
     */
    public void removeBadKeys(ArrayList<String> badKeys) {
        for (String key : prefs.getAll().keySet()) {
            for (int i = 0; i < badKeys.size(); i++) {
                if (key.startsWith(badKeys.get(i))) {
                    editor.remove(key);
                }
            }
        }
        editor.apply();
    }
}
