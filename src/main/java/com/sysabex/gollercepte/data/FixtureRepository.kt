/*
 * Fetches match data through FixtureService. getUpcomingMatches passes the awaited Retrofit
 * response to BaseRepo's doDataProcess, together with an adapter onto the caller's callback.
 * getLiveCommentary returns the raw response so the caller can inspect it.
 */
package com.sysabex.gollercepte.data

import com.sysabex.gollercepte.exception.BaseException
import com.weltato.sysabexGollerCepte.network.services.fixture.FixtureService
import com.weltato.sysabexGollerCepte.network.services.fixture.livecommentaryresponse.LiveCommentaryResponse
import com.weltato.sysabexGollerCepte.network.services.fixture.upcomingmatchesresponse.UpcomingMatches

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import retrofit2.Response
import retrofit2.awaitResponse

/**
 * Each call runs on the main dispatcher and answers its callback there.
 */
class FixtureRepository(@JvmField val fixtureService: FixtureService) : BaseRepo(), FixtureDataSource {

    override fun getUpcomingMatches(callback: FixtureDataSource.UpcomingMatchesCallback) {
        CoroutineScope(Dispatchers.Main).launch {
            doDataProcess(object : BaseDataCallback<UpcomingMatches> {
                override fun onDataLoad(data: UpcomingMatches) = callback.onSuccess(data)

                // The BaseException is dropped, because this callback's onFail takes no argument.
                override fun onFail(throwable: BaseException?) = callback.onFail()
            }, { fixtureService.getUpcomingMatches().awaitResponse() })
        }
    }

    /** The match's live commentary; null when the request fails. */
    suspend fun getLiveCommentary(matchId: String): Response<List<LiveCommentaryResponse>>? =
        try {
            // awaitResponse suspends and returns a Response whatever its HTTP code. It throws only
            // when no response arrives or it cannot be converted.
            fixtureService.getLiveCommentary(matchId).awaitResponse()
        } catch (e: Exception) {
            // Every exception becomes null, so null means no usable response came back.
            null
        }
}
