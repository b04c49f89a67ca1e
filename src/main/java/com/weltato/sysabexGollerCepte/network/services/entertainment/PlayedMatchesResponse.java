/*
 * The user's played matches, each with whether its MB was claimed.
 */
package com.weltato.sysabexGollerCepte.network.services.entertainment;

import java.util.List;

public class PlayedMatchesResponse {
    public List<PlayedMatch> playedEachGoal100MbList;
}
