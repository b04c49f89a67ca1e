/*
 * Stand-in for Huawei's HMS Push Kit token API (com.huawei.hms.aaid.HmsInstanceId), not served by
 * Maven. It acts as a device without HMS Core: asking for a token fails.
 */
package com.huawei.hms.aaid;

import android.content.Context;

public class HmsInstanceId {
    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    public String getToken(String appId, String scope) throws Exception {
        throw new IllegalStateException("HMS Core is not installed");
    }
}
