/*
 * Gson writes these public fields under their own names as the request JSON.
 */
package com.weltato.sysabexGollerCepte.network.services.authentication;

/** Body of auth/transfer-token. */
public class TransferTokenRequest {
    public String app_id;
    public Device device;
    public String transfer_token;
}
