/*
 * Stand-in for HMS Push Kit's service base class (com.huawei.hms.push.HmsMessageService), not served
 * by Maven. On a device without HMS Core nothing calls it.
 */
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
