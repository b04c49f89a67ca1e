/*
 * The text of the invitation SMS the user sends to friends.
 */
package com.weltato.sysabexGollerCepte.network.services.entertainment;

public class SMSResponse {
    public String smsText;
}
