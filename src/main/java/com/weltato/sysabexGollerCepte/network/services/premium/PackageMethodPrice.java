package com.weltato.sysabexGollerCepte.network.services.premium;

/** The price of a package when paid by one method. */
public class PackageMethodPrice {

    public Method platform;
    public String price;

    public enum Method {
        /** Google Play */
        GOOGLE,
        /** Charged to the phone bill */
        SYSABEX,
        /** Paycell card */
        CARD
    }
}
