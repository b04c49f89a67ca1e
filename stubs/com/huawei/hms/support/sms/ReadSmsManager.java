/*
 * Stand-in for Huawei's HMS SMS reading (com.huawei.hms.support.sms.ReadSmsManager), not served by
 * Maven. It acts as a device without HMS Core: asking for the one-time consent fails at once, so no
 * SMS broadcast follows.
 */
package com.huawei.hms.support.sms;

import android.app.Activity;

import com.huawei.hmf.tasks.Task;

public final class ReadSmsManager {
    private ReadSmsManager() {
    }

    public static Task<Void> startConsent(Activity activity, String phoneNumber) {
        return new Task<>(new IllegalStateException("HMS Core is not installed"));
    }
}
