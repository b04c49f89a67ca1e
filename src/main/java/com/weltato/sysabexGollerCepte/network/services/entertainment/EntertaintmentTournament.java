package com.weltato.sysabexGollerCepte.network.services.entertainment;

/**
 * A tournament with matches open for play. Only PlayedMatchesRVAdapter reads its content, so its
 * fields come with that adapter.
 */
public class EntertaintmentTournament {
}
