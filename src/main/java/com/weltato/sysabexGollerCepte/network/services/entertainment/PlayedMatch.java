package com.weltato.sysabexGollerCepte.network.services.entertainment;

/**
 * A match the user played; its earned MB is claimed by playedGameId, once (claimed tells whether
 * it has been).
 */
public class PlayedMatch {
    public int playedGameId;
    public String name;
    public String startDate;
    public boolean claimed;
}
