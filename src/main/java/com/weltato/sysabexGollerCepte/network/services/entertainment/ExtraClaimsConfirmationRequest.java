/*
 * Names the package, by packageId, to confirm by SMS or to charge to the bill.
 */
package com.weltato.sysabexGollerCepte.network.services.entertainment;

public class ExtraClaimsConfirmationRequest {
    public final String packageId;

    public ExtraClaimsConfirmationRequest(String packageId) {
        this.packageId = packageId;
    }
}
