/*
 * Builds a readable device name from the Build maker and model strings, behind a lazily created
 * shared instance.
 */
package com.weltato.sysabexGollerCepte.utils;

import android.content.Context;
import android.os.Build;

public final class DeviceUtils {
    private static DeviceUtils instance;

    private DeviceUtils() {
    }

    /**
     * The context argument is neither kept nor read.
     */
    public static DeviceUtils getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceUtils();
        }
        return instance;
    }

    /** "Samsung SM-G991B": the maker, unless the model already starts with it, then the model. */
    public String getDeviceName() {
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        String model = Build.MODEL == null ? "" : Build.MODEL;
        // The prefix test ignores case, and an empty maker always matches, so the model alone is
        // used then.
        String name = model.toLowerCase().startsWith(maker.toLowerCase()) ? model : maker + " " + model;
        // Only the first character is upper-cased, so "samsung SM-G991B" becomes "Samsung
        // SM-G991B"; an empty name is returned as is.
        return name.isEmpty() ? name : Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }
}
