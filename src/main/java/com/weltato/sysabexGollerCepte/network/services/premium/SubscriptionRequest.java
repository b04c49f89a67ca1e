/*
 * Names the owned subscription, by subscriptionId, to look up or cancel.
 */
package com.weltato.sysabexGollerCepte.network.services.premium;

public class SubscriptionRequest {

    public String subscriptionId;

    public SubscriptionRequest(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }
}
