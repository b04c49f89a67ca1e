package com.sysabex.gollercepte.view.adapters

import com.weltato.sysabexGollerCepte.adapter.FixtureAdapter
import com.weltato.sysabexGollerCepte.network.services.fixture.matchdetailresponse.DailyMatch

import java.util.LinkedHashMap

/** A FixtureAdapter keyed by tournament names, which TeamAdapter shows as they are. */
abstract class TeamMatchesAdapter(
    data: LinkedHashMap<String, out List<DailyMatch>>?,
    bannerTab: String?
) : FixtureAdapter(data, bannerTab)
