package com.weltato.sysabexGollerCepte.adapter

import com.weltato.sysabexGollerCepte.network.services.fixture.matchdetailresponse.DailyMatch

import java.util.LinkedHashMap

/**
 * A TeamAdapter whose section keys are "yyyy-MM-dd" dates; TeamAdapter shows them as
 * "dd LLLL yyyy".
 */
abstract class FixtureAdapter(
    data: LinkedHashMap<String, out List<DailyMatch>>?,
    bannerTab: String?
) : TeamAdapter(data, bannerTab)
