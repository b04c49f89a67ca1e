/*
 * Stand-in for the Adjust SDK's event (com.adjust.sdk.AdjustEvent); the SDK's Maven artifact is not
 * served here. An event is named by the token the Adjust dashboard gives it.
 */
package com.adjust.sdk;

public class AdjustEvent {
    final String eventToken;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }
}
