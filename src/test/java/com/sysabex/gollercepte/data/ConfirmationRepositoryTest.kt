/*
 * Checks the paid-play confirmation flow of PlayGoalConfirmationRepo against a StubBackend that
 * each test starts itself, reached through a Retrofit EntertainmentService. setUp seeds one open
 * match under "funMatches", and the helpers turn each callback-based call into a plain return
 * value through await, which pumps the main looper until a callback fires. The test reads the
 * issued code back from the backend's "funConfirmations" state, so getConfirmation has to run
 * before any confirm call.
 */
package com.sysabex.gollercepte.data

import android.os.Looper
import backend.StubBackend
import com.google.gson.JsonParser
import com.weltato.sysabexGollerCepte.network.services.entertainment.CodeConfirmRequest
import com.weltato.sysabexGollerCepte.network.services.entertainment.CodeConfirmResponse
import com.weltato.sysabexGollerCepte.network.services.entertainment.ConfirmationResponse
import com.weltato.sysabexGollerCepte.network.services.entertainment.EntertainmentService
import com.weltato.sysabexGollerCepte.network.services.entertainment.PlayGoalConfirmationRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@RunWith(RobolectricTestRunner::class)
class ConfirmationRepositoryTest {

    private lateinit var backend: StubBackend
    private lateinit var repo: ConfirmationDataSource

    @Before
    fun setUp() {
        backend = StubBackend.start(0, null)
        backend.put("funMatches", JsonParser.parseString(
            """[{"matches":[{"matchId":"7","roundHashKey":"r1","name":"A - B"}]}]"""))
        // Retrofit rejects a base URL that does not end in "/", hence the appended slash.
        repo = PlayGoalConfirmationRepo(Retrofit.Builder().baseUrl(backend.url() + "/")
            .addConverterFactory(GsonConverterFactory.create()).build()
            .create(EntertainmentService::class.java))
    }

    @After
    fun tearDown() = backend.stop()

    /** Waits for the callback, running the main looper where Retrofit posts it. */
    private fun <T> await(call: ((Any?) -> Unit) -> Unit): T {
        // Unit marks "no answer yet", because null is a value onLoadData may legitimately deliver.
        var result: Any? = Unit
        call { result = it }
        // If no callback arrives within 10 s, the loop ends and await hands back whatever result
        // holds, which is then still Unit.
        val end = System.currentTimeMillis() + 10_000
        while (result == Unit && System.currentTimeMillis() < end) {
            // Retrofit posts its callbacks to the main looper, which Robolectric only runs when
            // idled; the sleep gives the HTTP thread time to finish.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

    /**
     * Returns either the ConfirmationResponse or the Throwable, so each check casts to the outcome
     * it expects.
     */
    private fun confirmation(matchId: String) = await<Any?> { done ->
        repo.getConfirmation(PlayGoalConfirmationRequest(matchId, "r1"), object : ConfirmationDataSource.ConfirmationDataCallback {
            override fun onLoadData(baseResponse: ConfirmationResponse?) = done(baseResponse)
            override fun onFail(t: Throwable?) = done(t)
        })
    }

    private fun confirm(code: Int) = await<CodeConfirmResponse> { done ->
        repo.confirmAndPlay(CodeConfirmRequest(code), object : ConfirmationDataSource.ConfirmAndPlayCallback {
            override fun onLoadData(baseResponseCode: CodeConfirmResponse?) = done(baseResponseCode)
            override fun onFail(t: Throwable?) = done(t)
        })
    }

    @Test
    fun paidPlayIsConfirmedOnlyWithTheIssuedCode() {
        assertEquals(180L, (confirmation("7") as ConfirmationResponse).remaningExpireTime)
        // The code is read from the "guest" entry, which is where the backend records the code it
        // issued.
        val code = backend.get("funConfirmations").asJsonObject["guest"].asJsonObject["code"].asString.toInt()

        // (code + 1) % 10000 always differs from code and stays below 10000, for example 9999
        // gives 0.
        assertEquals(false, confirm((code + 1) % 10000).status)
        assertEquals(true, confirm(code).status)
        // The code is used up and the played match is no longer open.
        assertEquals(false, confirm(code).status)
        // Once played, the match no longer has a confirmation, and the failure arrives as an HTTP
        // 404.
        assertTrue((confirmation("7") as HttpException).code() == 404)
    }
}
