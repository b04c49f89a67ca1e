/*
 * Robolectric tests of the app's account flows against a StubBackend, run with the app's own
 * GollerCepteBaseApp as the application. Each test seeds the backend entries it needs, calls a
 * view model or repository, and waits with idleUntil for the matching LiveData or callback to be
 * filled, because answers come back asynchronously through the main looper. The payment tests take
 * a new card through token, 3-D session, saving and payment, then have the saved card pay and be
 * deleted. One test checks how error answers reach the callbacks, and the last reads onboarding
 * pages and FAQ entries.
 */
package com.sysabex.gollercepte.data

import android.os.Looper
import backend.StubBackend
import com.google.gson.JsonParser
import com.sysabex.gollercepte.data.onboarding.OnBoardingRepo
import com.sysabex.gollercepte.data.paycell.PaycellDataSource
import com.sysabex.gollercepte.data.paycell.PaycellRepository
import com.sysabex.gollercepte.view.fragments.FaQuestionViewModel
import com.sysabex.gollercepte.viewmodel.OnBoardViewModel
import com.sysabex.gollercepte.viewmodel.PaycellViewModel
import com.weltato.sysabexGollerCepte.GollerCepteBaseApp
import com.weltato.sysabexGollerCepte.network.api.ServiceGenerator
import com.weltato.sysabexGollerCepte.network.services.authentication.BaseResponse
import com.weltato.sysabexGollerCepte.network.services.paycell.CardTokenRequest
import com.weltato.sysabexGollerCepte.network.services.paycell.PayRequest
import com.weltato.sysabexGollerCepte.network.services.paycell.ThreeDRequest.ThreeDRequestType
import com.weltato.sysabexGollerCepte.network.services.premium.PackageMethodPrice.Method
import com.weltato.sysabexGollerCepte.network.services.profile.ProfileService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
@Config(application = GollerCepteBaseApp::class)
class AccountTest {

    /**
     * Started in the constructor, so JUnit's fresh instance per test gives each test its own
     * backend; stop runs after each one.
     */
    private val backend = StubBackend.start(0, null)

    @After
    fun stop() = backend.stop()

    private fun seed(name: String, json: String) = backend.put(name, JsonParser.parseString(json))

    /**
     * Idles the main looper every 10 ms for up to 5 seconds. A condition still false by then fails
     * through the final assertTrue.
     */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(done())
    }

    /** Starts a Paycell call with a callback of type C and gives what onLoadData or onFail got. */
    private inline fun <reified C> paycell(start: (C) -> Unit): Any? {
        // Holds the first argument of whichever callback method the repository invokes.
        val result = arrayOfNulls<Any>(1)
        var done = false
        // C must be an interface, as Proxy requires. Every method of C is handled the same way, so
        // whether onLoadData or onFail fires, its first argument is stored and the handler returns
        // null.
        start(Proxy.newProxyInstance(C::class.java.classLoader, arrayOf(C::class.java)) { _, _, args ->
            result[0] = args[0]
            done = true
            null
        } as C)
        idleUntil { done }
        return result[0]
    }

    @Test
    fun cardPaymentSavesTheCardAndGrantsThePackage() {
        // GOOGLE is priced at 49 and CARD at 45. The card flow below must take 45 from the CARD
        // entry, not the package price of 49.
        seed("packages", """[{"id":3,"packageName":"Gold","packageOfferId":"gold","price":"49",
            "methods":[{"platform":"GOOGLE","price":"49"},{"platform":"CARD","price":"45"}]}]""")
        val model = PaycellViewModel(PaycellRepository())
        model.packageId = 3
        model.fetchPricesAndMethods(3)
        idleUntil { model.priceAndMethodResult.value != null }
        assertEquals(listOf(Method.GOOGLE, Method.CARD), model.priceAndMethodResult.value!!.map { it.platform })

        // A new card: token, 3-D session, then the card is saved and paid with.
        model.getCardToken(hashMapOf("cardNumber" to "5555555555554444", "expMonth" to "12", "expYear" to "27",
            "cardAlias" to "Kartım", "offerId" to "gold"))
        idleUntil { model.cardInfo.value != null }
        // A new card's 3-D session is typed CREATE_CARD and carries the CARD price, "45".
        assertEquals(ThreeDRequestType.CREATE_CARD to "45", model.cardInfo.value!!.type to model.cardInfo.value!!.amount)
        model.createPaymentMethodAndPay()
        idleUntil { model.paymentResult.value != null }
        // The second element of the payment pair matches packageId, 3.
        assertEquals(3, model.paymentResult.value!!.second)

        model.getCardList()
        idleUntil { model.cardListLiveData.value != null }
        val card = model.cardListLiveData.value!!.cards!!.single()
        // The expected number keeps the first six and last four digits and masks the rest. The
        // only saved card is the default.
        assertEquals(listOf("Kartım", "555555******4444", true), listOf(card.alias, card.paymentMethodNumber, card.isDefault))
        // Reads the profile straight from the backend through the app's service, to confirm the
        // package was granted.
        val profile = ServiceGenerator.createService(ProfileService::class.java).getProfileInfo().execute().body()!!
        assertEquals(3, profile.userPackages.single().packageId)

        // On a later payment screen the saved card pays through a session of its own, and can
        // then be deleted.
        val later = PaycellViewModel(PaycellRepository())
        later.packageId = 3
        // A saved card is named by cardId. Its session is typed PAY, and pay then goes ahead
        // without a card token.
        later.get3dSessionId(hashMapOf("cardId" to card.paymentMethodID!!, "offerId" to "gold"))
        idleUntil { later.cardInfo.value != null }
        assertEquals(ThreeDRequestType.PAY, later.cardInfo.value!!.type)
        later.pay()
        idleUntil { later.paymentResult.value != null }
        later.deletePaymentMethod(card.paymentMethodID!!)
        idleUntil { later.deletePaymentResult.value != null }
        // The delete result pairs success with the id that was removed.
        assertEquals(true to card.paymentMethodID, later.deletePaymentResult.value)
    }

    @Test
    fun savedCardPaysAfterANewCardOnTheSameScreen() {
        seed("packages", """[{"id":3,"packageName":"Gold","packageOfferId":"gold","price":"49",
            "methods":[{"platform":"CARD","price":"45"}]}]""")
        val model = PaycellViewModel(PaycellRepository())
        model.packageId = 3
        model.getCardToken(hashMapOf("cardNumber" to "5555555555554444", "expMonth" to "12", "expYear" to "27",
            "cardAlias" to "Kartım", "offerId" to "gold"))
        idleUntil { model.cardInfo.value != null }
        model.createPaymentMethodAndPay()
        idleUntil { model.paymentResult.value != null }
        model.getCardList()
        idleUntil { model.cardListLiveData.value != null }
        val card = model.cardListLiveData.value!!.cards!!.single()

        // The saved card then pays on the same screen, without the new card's token.
        val first = model.paymentResult.value
        model.get3dSessionId(hashMapOf("cardId" to card.paymentMethodID!!, "offerId" to "gold"))
        // cardInfo still holds the new card's CREATE_CARD session, so the wait looks for the PAY
        // type rather than for a non-null value.
        idleUntil { model.cardInfo.value!!.type == ThreeDRequestType.PAY }
        model.pay()
        idleUntil { model.paymentResult.value !== first }
        assertEquals(3, model.paymentResult.value!!.second)
    }

    @Test
    fun paycellAnswersReachTheCallbacksByTheirCodes() {
        val repo = PaycellRepository()
        // No saved card is answered with code 90012, which the card list takes as an empty list.
        val cards = paycell<PaycellDataSource.CardListDataCallback> { repo.getCardList(it) } as BaseResponse<*>
        assertEquals("90012", cards.meta.return_code)
        assertNull(cards.data)
        val badCard = paycell<PaycellDataSource.CardTokenDataCallback> { repo.getCardToken(CardTokenRequest("1234", "12", "27"), it) }
        // A rejected card number reaches onFail as a RuntimeException that carries the server's
        // message text.
        assertEquals("Kart numarası geçersiz.", (badCard as RuntimeException).message)
        val unpaid = paycell<PaycellDataSource.PaymentCallback> { repo.doPay(PayRequest(3, "pm-1", "3ds-9", null, "gold"), it) }
        assertEquals("Ödeme alınamadı", (unpaid as RuntimeException).message)
    }

    @Test
    fun onboardingPagesAndQuestionsComeFromTheBackend() {
        seed("onboarding", """[{"title":"Canlı skor","description":"Tüm maçlar","imageUrl":"http://x/1.png"}]""")
        seed("faq", """[{"question":"Paketimi nasıl iptal ederim?","answer":"Profil sayfasından."}]""")
        val onBoard = OnBoardViewModel(OnBoardingRepo())
        onBoard.getOnBoard()
        val faq = FaQuestionViewModel()
        faq.getFAQ()
        // Both view models load at the same time, so the wait covers both LiveData values.
        idleUntil { onBoard.onBoardLiveData.value != null && faq.liveListData.value != null }
        assertEquals("Canlı skor", onBoard.onBoardLiveData.value!!.data.onboardings.single().title)
        assertEquals("Profil sayfasından.", faq.liveListData.value!!.single().answer)
    }
}
