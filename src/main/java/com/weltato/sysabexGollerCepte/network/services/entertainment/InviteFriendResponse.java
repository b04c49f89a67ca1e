/*
 * Answer to an invitation: a result flag and the server's message.
 */
package com.weltato.sysabexGollerCepte.network.services.entertainment;

public class InviteFriendResponse {
    public Boolean result;
    public String message;
}
