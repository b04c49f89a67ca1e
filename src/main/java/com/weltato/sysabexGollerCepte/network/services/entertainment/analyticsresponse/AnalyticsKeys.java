package com.weltato.sysabexGollerCepte.network.services.entertainment.analyticsresponse;

/** The user's values sent with every analytics event; alias is the user id there. */
public class AnalyticsKeys {
    public String alias;
    public String isSysabex;
    public String userPackage;
    public String paymentMethod;
    public String gsmOperatorType;
}
