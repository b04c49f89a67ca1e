package com.weltato.sysabexGollerCepte.network.services.premium;

/** A Google Play purchase sent for validation; type is "consumable" for in-app items. */
public class PurchaseReceipt {

    public String token;
    public String packageName;
    public String productId;
    public String orderId;
    public String type;
}
