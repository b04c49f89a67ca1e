/*
 * Answer to a claim of earned MB, holding the server's message.
 */
package com.weltato.sysabexGollerCepte.network.services.entertainment;

public class ClaimEarnedMBResponse {
    public String message;
}
