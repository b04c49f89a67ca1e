/*
 * Answer to a subscription cancel, holding the server's message.
 */
package com.weltato.sysabexGollerCepte.network.services.premium;

public class CancelSubscriptionResponse {

    public String message;
}
