/*
 * Stand-in for Huawei's HMS ads-identifier SDK (com.huawei.hms.ads.identifier.AdvertisingIdClient),
 * not served by Maven. It acts as a device without HMS Core: the lookup fails with an IOException.
 */
package com.huawei.hms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {

    public static final class Info {
        public String getId() {
            return null;
        }

        public boolean isLimitAdTrackingEnabled() {
            return false;
        }
    }

    public static boolean isAdvertisingIdAvailable(Context context) {
        return false;
    }

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        throw new IOException("HMS Core is not installed");
    }
}
