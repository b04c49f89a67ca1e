/*
 * Builds a serializable description of the running device and app, with an identifier,
 * manufacturer, model, OS release and fixed app version, OS type and category strings, all filled
 * in once by the constructor.
 */
package com.weltato.sysabexGollerCepte.network.services.authentication;

import android.os.Build;
import android.provider.Settings;

import com.weltato.sysabexGollerCepte.GollerCepteBaseApp;
import com.weltato.sysabexGollerCepte.utils.Validate;
import com.sysabex.utils.UserDataHelper;

import java.io.Serializable;

public class Device implements Serializable {

    public String device_id;
    public String category;
    public String brand;
    public String model_name;
    public String os_type;
    public String os_version;
    public String app_version;

    /**
     * The identifier comes from UserDataHelper first; only when that returns null does it read
     * ANDROID_ID, trying up to four times and stopping at the first value Validate accepts, so if
     * all four reads fail device_id keeps the last result.
     */
    public Device() {
        String androidId = UserDataHelper.Companion.getDeviceId();
        if (androidId != null) {
            device_id = androidId;
        } else {
            for (int i = 0; i < 4; i++) {
                device_id = getDeviceIdOldWay();
                if (!Validate.isNullOrEmpty(device_id)) {
                    break;
                }
            }
        }
        brand = Build.MANUFACTURER;
        model_name = Build.MODEL;
        os_version = Build.VERSION.RELEASE;
        app_version = "8.40.6";
        os_type = "android";
        category = "mobile";
    }

    /**
     * Reads ANDROID_ID through the application context's content resolver, so
     * GollerCepteBaseApp.getContext() must already be set.
     */
    private String getDeviceIdOldWay() {
        return Settings.Secure.getString(GollerCepteBaseApp.getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    @Override
    public String toString() {
        return "Device{" +
                "device_id='" + device_id + '\'' +
                ", category='" + category + '\'' +
                ", brand='" + brand + '\'' +
                ", model_name='" + model_name + '\'' +
                ", os_type='" + os_type + '\'' +
                ", os_version='" + os_version + '\'' +
                ", app_version='" + app_version + '\'' +
                '}';
    }
}
