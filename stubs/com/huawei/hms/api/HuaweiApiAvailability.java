/*
 * Stand-in for Huawei's HMS base availability check (com.huawei.hms.api.HuaweiApiAvailability), not
 * served by Maven. It acts as a device without HMS Core: the check answers 1 (SERVICE_MISSING).
 */
package com.huawei.hms.api;

import android.content.Context;

public class HuaweiApiAvailability {
    public static HuaweiApiAvailability getInstance() {
        return new HuaweiApiAvailability();
    }

    public int isHuaweiMobileServicesAvailable(Context context) {
        return 1;
    }
}
