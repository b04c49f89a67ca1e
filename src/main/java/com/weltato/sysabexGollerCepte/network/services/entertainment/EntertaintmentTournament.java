package com.weltato.sysabexGollerCepte.network.services.entertainment;

import com.weltato.sysabexGollerCepte.network.services.fixture.matchdetailresponse.DailyMatch;

import java.util.List;

/** A tournament with the matches open for play. */
public class EntertaintmentTournament {
    public String name;
    public List<DailyMatch> matches;
}
