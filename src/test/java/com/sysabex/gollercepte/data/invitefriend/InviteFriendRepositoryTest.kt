/*
 * Checks InviteFriendRepository.fetchInviteFriendInfo against a StubBackend through Retrofit's
 * EntertainmentService. fetch turns the callback into a return value: the response on success, the
 * Throwable on failure, or Unit if nothing arrives within 10 s. The test first calls with nothing
 * seeded and only then seeds "funInviteFriendInfo", so the two checks depend on that order.
 */
package com.sysabex.gollercepte.data.invitefriend

import android.os.Looper
import backend.StubBackend
import com.google.gson.JsonParser
import com.weltato.sysabexGollerCepte.network.services.authentication.BaseResponse
import com.weltato.sysabexGollerCepte.network.services.entertainment.EntertainmentService
import com.weltato.sysabexGollerCepte.network.services.entertainment.InviteFriendInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@RunWith(RobolectricTestRunner::class)
class InviteFriendRepositoryTest {

    private val backend = StubBackend.start(0, null)
    private val repo = InviteFriendRepository(Retrofit.Builder().baseUrl(backend.url() + "/")
        .addConverterFactory(GsonConverterFactory.create()).build().create(EntertainmentService::class.java))

    @After
    fun tearDown() = backend.stop()

    private fun fetch(): Any? {
        // Unit stands for "no callback yet", since onSuccess may deliver null.
        var result: Any? = Unit
        repo.fetchInviteFriendInfo(object : InviteFriendDataSource.InviteFriendInfoCallback {
            override fun onSuccess(response: BaseResponse<InviteFriendInfo>?) { result = response }
            override fun onFail(t: Throwable?) { result = t }
        })
        val end = System.currentTimeMillis() + 10_000
        while (result == Unit && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return result
    }

    @Test
    fun infoArrivesAndAServerErrorCodeFailsWithItsText() {
        // With nothing seeded, the failure is a RuntimeException carrying the server's text rather
        // than an HTTP error.
        assertEquals("Davet bilgisi bulunamadı.", (fetch() as RuntimeException).message)

        backend.put("funInviteFriendInfo", JsonParser.parseString("""{"cardTitle":"Davet et","open":true}"""))
        // The generic type is erased at run time, so this cast cannot be checked.
        @Suppress("UNCHECKED_CAST")
        val info = (fetch() as BaseResponse<InviteFriendInfo>).data
        assertEquals("Davet et", info.cardTitle)
        assertEquals(true, info.open)
    }
}
