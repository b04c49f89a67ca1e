/*
 * Static reads and writes of strings and longs in three private SharedPreferences files, one each
 * for configuration, data and metadata, named from a shared package prefix. Every call fetches its
 * file from IdPool.context() anew, so that context must be available before any method is used.
 * Missing string keys read back as null and missing long keys as -1.
 */
package com.sysabex.idpool.android.sdk.core.configuration;

import android.content.Context;
import android.content.SharedPreferences;

import com.sysabex.idpool.android.sdk.IdPool;

/**
 * This class is responsible for managing shared preferences.
 * <p>
 * Use wrapper classes for providing interfaces to the shared information as a client.
 */
public class SharedPreferencesManager {

    /**
     * Appending a suffix to this prefix gives distinct file names, e.g. NS_ID_POOL_DATA is this
     * value followed by ".data".
     */
    public static final String NS_ID_POOL_ANDROID_SDK = "com.sysabex.idpool.android.sdk";

    public static final String NS_ID_POOL_CONFIGURATION = NS_ID_POOL_ANDROID_SDK + ".configuration";

    public static final String NS_ID_POOL_DATA = NS_ID_POOL_ANDROID_SDK + ".data";

    public static final String NS_ID_POOL_METADATA = NS_ID_POOL_ANDROID_SDK + ".metadata";

    public static long readConfigurationLong(String id) {
        SharedPreferences sharedPreferences = IdPool.context().getSharedPreferences(
                NS_ID_POOL_CONFIGURATION,
                Context.MODE_PRIVATE);
        // -1 is returned when the key is absent, so a stored value of -1 cannot be told apart from
        // no value.
        return sharedPreferences.getLong(id, -1);
    }

    public static String readConfigurationString(String id) {
        SharedPreferences sharedPreferences = IdPool.context().getSharedPreferences(
                NS_ID_POOL_CONFIGURATION,
                Context.MODE_PRIVATE);
        return sharedPreferences.getString(id, null);
    }

    public static String readDataString(String id) {
        SharedPreferences sharedPreferences = IdPool.context().getSharedPreferences(
                NS_ID_POOL_DATA,
                Context.MODE_PRIVATE);
        return sharedPreferences.getString(id, null);
    }

    public static long readMetadataLong(String id) {
        SharedPreferences sharedPreferences = IdPool.context().getSharedPreferences(
                NS_ID_POOL_METADATA,
                Context.MODE_PRIVATE);
        return sharedPreferences.getLong(id, -1);
    }

    public static String readMetadataString(String id) {
        SharedPreferences sharedPreferences = IdPool.context().getSharedPreferences(
                NS_ID_POOL_METADATA,
                Context.MODE_PRIVATE);
        return sharedPreferences.getString(id, null);
    }

    public static void writeConfiguration(String id, String value) {
        SharedPreferences sharedPreferences = IdPool.context().getSharedPreferences(
                NS_ID_POOL_CONFIGURATION,
                Context.MODE_PRIVATE);
        // commit writes synchronously on the calling thread; its boolean success result is not
        // checked here.
        sharedPreferences.edit().putString(id, value).commit();
    }

    /**
     * Strings and longs share one key space per file; reading a key with the other type's getter
     * makes SharedPreferences throw ClassCastException.
     */
    public static void writeConfiguration(String id, long value) {
        SharedPreferences sharedPreferences = IdPool.context().getSharedPreferences(
                NS_ID_POOL_CONFIGURATION,
                Context.MODE_PRIVATE);
        sharedPreferences.edit().putLong(id, value).commit();
    }

    /**
     * A null value removes the key in SharedPreferences, so the matching read then returns null
     * again.
     */
    public static void writeData(String id, String value) {
        SharedPreferences sharedPreferences = IdPool.context().getSharedPreferences(
                NS_ID_POOL_DATA,
                Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(id, value).commit();
    }

    public static void writeMetadata(String id, String value) {
        SharedPreferences sharedPreferences = IdPool.context().getSharedPreferences(
                NS_ID_POOL_METADATA,
                Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(id, value).commit();
    }

    /**
     * Metadata longs share the -1 absent marker used by readMetadataLong.
     */
    public static void writeMetadata(String id, long value) {
        SharedPreferences sharedPreferences = IdPool.context().getSharedPreferences(
                NS_ID_POOL_METADATA,
                Context.MODE_PRIVATE);
        sharedPreferences.edit().putLong(id, value).commit();
    }
}
