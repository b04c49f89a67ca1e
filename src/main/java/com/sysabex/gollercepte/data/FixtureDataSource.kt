/*
 * Loads upcoming matches and answers through a callback that gets either the data or a failure
 * with no details.
 */
package com.sysabex.gollercepte.data

import com.weltato.sysabexGollerCepte.network.services.fixture.upcomingmatchesresponse.UpcomingMatches

interface FixtureDataSource {

    fun getUpcomingMatches(callback: UpcomingMatchesCallback)

    interface UpcomingMatchesCallback {
        fun onSuccess(upcomingMatches: UpcomingMatches)
        fun onFail()
    }
}
