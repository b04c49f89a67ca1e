/*
 * Body of an invitation: the msisdnList of the friends to invite and the platform that sends it.
 */
package com.weltato.sysabexGollerCepte.network.services.entertainment;

import java.util.List;

public class InviteFriendRequest {
    public final List<String> msisdnList;
    public final String platform;

    public InviteFriendRequest(List<String> msisdnList, String platform) {
        this.msisdnList = msisdnList;
        this.platform = platform;
    }
}
