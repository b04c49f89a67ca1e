/*
 * Body of a free play of one match; its constructor takes roundHashKey before matchId, unlike the
 * paid request.
 */
package com.weltato.sysabexGollerCepte.network.services.entertainment;

public class PlayGoalMBRequest {
    public final String roundHashKey;
    public final String matchId;

    public PlayGoalMBRequest(String roundHashKey, String matchId) {
        this.roundHashKey = roundHashKey;
        this.matchId = matchId;
    }
}
