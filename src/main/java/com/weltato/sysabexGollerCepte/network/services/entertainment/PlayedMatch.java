package com.weltato.sysabexGollerCepte.network.services.entertainment;

/** A match the user played; its earned MB is claimed by playedGameId. */
public class PlayedMatch {
    public int playedGameId;
}
