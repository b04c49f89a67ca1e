/*
 * Stand-in for HMS Core's SMS reading (com.huawei.hms.support.sms.ReadSmsManager), not served by
 * Maven. It acts as a device without HMS Core: the consent request completes at once, unsuccessful,
 * and no SMS_RETRIEVED broadcast ever follows.
 */
package com.huawei.hms.support.sms;

import android.app.Activity;

import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.Task;

public final class ReadSmsManager {

    private ReadSmsManager() {
    }

    public static Task<Void> startConsent(Activity activity, String phoneNumber) {
        return new Task<Void>() {
            @Override
            public boolean isSuccessful() {
                return false;
            }

            @Override
            public Task<Void> addOnCompleteListener(OnCompleteListener<Void> listener) {
                listener.onComplete(this);
                return this;
            }
        };
    }
}
