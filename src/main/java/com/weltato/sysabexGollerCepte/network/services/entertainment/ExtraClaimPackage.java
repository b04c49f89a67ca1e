/*
 * One extra-right package on offer; its packageId is what a purchase confirmation sends.
 */
package com.weltato.sysabexGollerCepte.network.services.entertainment;

public class ExtraClaimPackage {
    public String packageId;
    public String description;
}
