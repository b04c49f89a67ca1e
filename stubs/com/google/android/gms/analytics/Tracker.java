/*
 * Stand-in for Google Analytics' tracker (com.google.android.gms.analytics.Tracker, in
 * play-services-analytics-impl, not served by Maven). There is no Analytics service to send to:
 * hits go to Android's log under "GAv4".
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> params) {
        Log.d("GAv4", trackingId + " " + params);
    }
}
