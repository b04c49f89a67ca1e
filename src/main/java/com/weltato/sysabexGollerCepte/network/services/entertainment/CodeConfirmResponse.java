/*
 * Answer to confirming an SMS code: a status flag and a message.
 */
package com.weltato.sysabexGollerCepte.network.services.entertainment;

public class CodeConfirmResponse {
    public boolean status;
    public String message;
}
