/*
 * Stand-in for the AdMost SDK's entry point (admost.sdk.base.AdMost), not served by Maven.
 * An ad service that initialises and shows nothing: init reports completion on the main thread.
 */
package admost.sdk.base;

import android.os.Handler;
import android.os.Looper;

import admost.sdk.listener.AdMostInitListener;

public class AdMost {

    private static final AdMost INSTANCE = new AdMost();

    public static AdMost getInstance() {
        return INSTANCE;
    }

    public void init(AdMostConfiguration configuration, AdMostInitListener listener) {
        if (listener != null) new Handler(Looper.getMainLooper()).post(listener::onInitCompleted);
    }
}
