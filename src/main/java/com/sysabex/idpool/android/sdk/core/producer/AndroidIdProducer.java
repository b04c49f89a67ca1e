/*
 * Fetches the device's advertising identifier off the main thread and hands it to a callback.
 * produce stores the callback, then starts an AsyncTask that uses the Google Play services client
 * when it is available and the HMS client otherwise. The id is kept only when the returned info is
 * non-null and limit-ad-tracking is off. onPostExecute delivers the result on the main thread, and
 * any exception yields null.
 */
package com.sysabex.idpool.android.sdk.core.producer;

import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.sysabex.idpool.android.sdk.IdPool;

public class AndroidIdProducer implements InfoProducer {

    /**
     * Every produce call overwrites this, and each task reads the field when it finishes, so
     * overlapping calls all report to the latest callback.
     */
    public ProducerResultReady callback;

    private Boolean isGooglePlayServicesAvailable() {
        GoogleApiAvailabilityLight googleAPI = GoogleApiAvailabilityLight.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(IdPool.context());
        return (result == ConnectionResult.SUCCESS);
    }

    @Override
    public void produce(ProducerResultReady rdy) {
        callback = rdy;
        new AsyncTask<Void, Void, String>() {

            @Override
            public String doInBackground(Void... voids) {
                try {
                    // This stays the result when the info is null or the user has limited ad
                    // tracking.
                    String id = "00";
                    if (isGooglePlayServicesAvailable()) {
                        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(IdPool.context());
                        if (adInfo != null
                                && !adInfo.isLimitAdTrackingEnabled())
                            id = adInfo.getId();
                    } else {
                        com.huawei.hms.ads.identifier.AdvertisingIdClient.Info adInfo = com.huawei.hms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(IdPool.context());
                        if (adInfo != null
                                && !adInfo.isLimitAdTrackingEnabled())
                            id = adInfo.getId();
                    }
                    return id;
                } catch (Exception e) {
                    // Any failure in either client reaches the callback as a null id.
                    return null;
                }
            }

            @Override
            public void onPostExecute(String aID) {
                callback.OnProducerResultReady(aID);
            }
        }.execute();
    }
};
