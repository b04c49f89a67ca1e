/*
 * Names the played game whose earned MB the claim call collects.
 */
package com.weltato.sysabexGollerCepte.network.services.entertainment;

public class ClaimEarnedMBRequest {
    public final int playedGameId;

    public ClaimEarnedMBRequest(int playedGameId) {
        this.playedGameId = playedGameId;
    }
}
