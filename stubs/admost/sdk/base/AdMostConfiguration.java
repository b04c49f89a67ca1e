/*
 * Stand-in for the AdMost SDK's configuration (admost.sdk.base.AdMostConfiguration), not served
 * by Maven. The stand-in service needs nothing from it.
 */
package admost.sdk.base;

import android.app.Activity;

public class AdMostConfiguration {

    public static class Builder {
        public Builder(Activity activity, String appId) {
        }

        public AdMostConfiguration build() {
            return new AdMostConfiguration();
        }
    }
}
