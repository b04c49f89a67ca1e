/*
 * Sorts match events by minute, latest first, by subtracting the first event's minute from the
 * second's.
 */
package com.sysabex.gollercepte.view.fragments

import com.weltato.sysabexGollerCepte.network.services.fixture.matchdetailresponse.MatchEvent

object MatchEventMinuteComparator : (MatchEvent, MatchEvent) -> Int {
    override fun invoke(p1: MatchEvent, p2: MatchEvent) = p2.minute!!.toInt() - p1.minute!!.toInt()
}
