/*
 * Stand-in for the Adjust SDK's entry point (com.adjust.sdk.Adjust); the SDK's Maven artifact is
 * not served here. It acts as an SDK that was never started (the app gives no Adjust app token):
 * tracked events are dropped, as the real SDK drops them before it is started.
 */
package com.adjust.sdk;

public final class Adjust {
    private Adjust() {
    }

    public static void trackEvent(AdjustEvent event) {
    }
}
