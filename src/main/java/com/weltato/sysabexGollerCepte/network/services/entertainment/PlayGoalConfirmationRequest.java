/*
 * Asks for the SMS code of a paid play of matchId in the round of roundHashKey; its constructor
 * takes matchId first.
 */
package com.weltato.sysabexGollerCepte.network.services.entertainment;

public class PlayGoalConfirmationRequest {
    public final String matchId;
    public final String roundHashKey;

    public PlayGoalConfirmationRequest(String matchId, String roundHashKey) {
        this.matchId = matchId;
        this.roundHashKey = roundHashKey;
    }
}
