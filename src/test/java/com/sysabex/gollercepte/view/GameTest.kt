package com.sysabex.gollercepte.view

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import backend.StubBackend
import com.sysabex.gollercepte.data.game.GameData
import com.sysabex.gollercepte.view.AccountScreens.idleUntil
import com.sysabex.gollercepte.view.AccountScreens.seed
import com.sysabex.gollercepte.view.AccountScreens.texts
import com.sysabex.gollercepte.view.activities.GameActivity
import com.sysabex.gollercepte.view.fragments.GameContinueDialogFragment
import com.sysabex.gollercepte.view.fragments.GameCorrectAnswerFragment
import com.sysabex.gollercepte.view.fragments.GameLeaderBoardFragment
import com.sysabex.gollercepte.view.fragments.GamePackageFragment
import com.sysabex.gollercepte.view.fragments.GameQuestionFragment
import com.sysabex.gollercepte.view.fragments.GameRecordFragment
import com.sysabex.gollercepte.view.fragments.GameSelectFragment
import com.sysabex.gollercepte.view.fragments.GameSettingsFragment
import com.sysabex.gollercepte.view.fragments.GameWrongAnswerTakeOver
import com.sysabex.gollercepte1903.R
import com.sysabex.gaming.library.Quiz
import com.sysabex.utils.mLastClickTime
import com.sysabex.gaming.library.api.model.ws.response.Game
import com.sysabex.gaming.library.api.model.ws.response.GameType
import com.sysabex.gaming.library.api.model.ws.response.Question
import com.sysabex.gaming.library.api.model.ws.response.QuestionMedia
import com.sysabex.gaming.library.api.model.ws.response.QuizState
import com.sysabex.gollercepte.viewmodel.GameViewModel
import com.sysabex.utils.GameExtensions
import com.sysabex.utils.getContinueText
import com.sysabex.utils.isUserHaveHaveLive
import com.sysabex.utils.willShowPackPop
import java.util.Calendar
import com.weltato.sysabexGollerCepte.GollerCepteBaseApp
import com.weltato.sysabexGollerCepte.network.AuthenticationManager
import com.weltato.sysabexGollerCepte.utils.PrefsEncrypted
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

/** The quiz game, from GameActivity against the stand-in quiz server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = GollerCepteBaseApp::class)
class GameTest {
    companion object {
        @BeforeClass @JvmStatic fun start() { AccountScreens.backend = StubBackend.start(0, null) }
        @AfterClass @JvmStatic fun stop() = AccountScreens.backend.stop()
    }

    private lateinit var activity: GameActivity

    @Before
    fun setUp() {
        AccountScreens.reset()
        seed("quizSessions", "{}") // no game left running by another test
        mLastClickTime = 0L
        // Frames follow the clock, as on a device: otherwise each frame moves the clock on, and the
        // question's 10 s time bar runs out within one idle.
        ShadowChoreographer.setPaused(true)
    }

    @After
    fun tearDown() {
        GameData.ins.isSound = true
        GameData.ins.isVibrate = true
        GameRewardedContainerView.pendingFunc = null
        Quiz.close()
        ShadowChoreographer.setPaused(false)
    }

    private val host get() = activity.supportFragmentManager.findFragmentById(R.id.game) as NavHostFragment

    /** The screen (or dialog) of type F once it is resumed, in the game's host or the fragment given. */
    private inline fun <reified F : Fragment> shown(parent: Fragment = host): F {
        idleUntil { parent.childFragmentManager.fragments.any { it is F && it.isResumed } }
        return parent.childFragmentManager.fragments.last { it is F } as F
    }

    /** A user's tap, a second after the last one. */
    private fun tap(v: View) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        v.performClick()
    }

    /** Taps the answer once the question takes taps; the question screen. */
    private fun answer(text: String): GameQuestionFragment {
        val question = shown<GameQuestionFragment>()
        val list = question.requireView().findViewById<RecyclerView>(R.id.list)
        val row = { (0 until list.childCount).map(list::getChildAt).firstOrNull { texts(it) == listOf(text) } }
        idleUntil { question.userCanClick && row() != null }
        tap(row()!!)
        return question
    }

    private fun Fragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    @Test
    fun aChallengeIsPlayedToItsRecordThenLivesRunOutAndTheLeaderboardShowsTheScore() {
        seed("tokens", """[{"token":"tok-quiz","username":"5321112233"}]""")
        AuthenticationManager.getInstance().session.saveApiToken("tok-quiz")
        val end = System.currentTimeMillis() + 3 * 86_400_000L + 3_600_000L
        seed("quizGames", """[{"id":7,"game":{"id":70,"gameType":"CHALLENGE_GAME","endTime":$end,"quizLimit":3,"extraLives":1}}]""")
        seed("quizQuestions", """[
            {"id":1,"gameId":70,"text":"2002'de Türkiye kaçıncı oldu?","correctAnswer":1,
             "answers":[{"id":1,"text":"Üçüncü","answer":1},{"id":2,"text":"Dördüncü","answer":2}]},
            {"id":2,"gameId":70,"text":"Hangi kulüp 1903'te kuruldu?","correctAnswer":1,
             "answers":[{"id":3,"text":"Beşiktaş","answer":1},{"id":4,"text":"Bursaspor","answer":2}]},
            {"id":3,"gameId":70,"text":"Bir maç kaç dakika sürer?","correctAnswer":1,
             "answers":[{"id":5,"text":"90","answer":1},{"id":6,"text":"80","answer":2}]}]""")
        seed("quizScores", """[{"applicationId":7,"player":"5559998877","msisdn":"5559998877","totalScore":30}]""")
        seed("bugibiPackages", """[{"id":40,"packageName":"3 Can","price":"9.99","provider":"BUGIBI_GOOGLE"}]""")
        activity = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        val nav = Navigation.findNavController(activity, R.id.game)

        // The splash connects and opens the select screen, whose centred card is the game.
        val select = shown<GameSelectFragment>()
        val cards = select.requireView().findViewById<RecyclerView>(R.id.rv)
        idleUntil { cards.getChildAt(0) != null }
        assertEquals("Kalan Oyun Hakkı: 3/3", cards.getChildAt(0).findViewById<TextView>(R.id.live_text).text)

        // Sound and vibration off are kept.
        tap(select.requireView().findViewById(R.id.settings_card))
        val settings = shown<GameSettingsFragment>()
        tap(settings.requireView().findViewById<SwitchCompat>(R.id.switch1))
        tap(settings.requireView().findViewById<SwitchCompat>(R.id.switch2))
        val kept = PrefsEncrypted.getJson("gameData", "{}", GameData::class.java)
        assertEquals(false to false, kept.isSound to kept.isVibrate)
        tap(settings.requireView().findViewById(R.id.back))
        idleUntil { nav.currentDestination?.id == R.id.game_select }

        // First play: a right answer, then a wrong one, and the player ends the game.
        tap(select.requireView().findViewById(R.id.play_button))
        var question = answer("Üçüncü")
        assertEquals("X 1", question.text(R.id.liveTv))
        val correct = shown<GameCorrectAnswerFragment>(question)
        assertEquals("Puanın: 10", correct.text(R.id.score))
        tap(correct.requireView().findViewById(R.id.next))
        answer("Bursaspor")
        var wrong = shown<GameWrongAnswerTakeOver>(question)
        assertEquals(listOf("Yanlış Cevap!", "DEVAM ET"), listOf(wrong.text(R.id.title), wrong.text(R.id.continueButton)))
        tap(wrong.requireView().findViewById(R.id.quit))
        idleUntil { nav.currentDestination?.id == R.id.game_record }
        assertEquals("Puanın: 10", shown<GameRecordFragment>().text(R.id.score))

        // A new game: the first wrong answer takes the game's life, the next one asks for a pack.
        tap(shown<GameRecordFragment>().requireView().findViewById(R.id.imageView14))
        question = answer("Dördüncü")
        assertEquals("X 1", question.text(R.id.liveTv))
        wrong = shown<GameWrongAnswerTakeOver>(question)
        tap(wrong.requireView().findViewById(R.id.continueButton))
        answer("Bursaspor")
        assertEquals("X 0", question.text(R.id.liveTv))
        wrong = shown<GameWrongAnswerTakeOver>(question)
        assertEquals("CAN HAKKI AL", wrong.text(R.id.continueButton).trim())
        tap(wrong.requireView().findViewById(R.id.continueButton))
        idleUntil { activity.supportFragmentManager.findFragmentByTag("sd")?.isResumed == true }
        val pack = activity.supportFragmentManager.findFragmentByTag("sd") as GamePackageFragment
        idleUntil { texts(pack.requireView().findViewById(R.id.list)) == listOf("3 Can", "9.99 TL") }

        // Closing the pack goes back to the select screen; the leaderboard holds the first play.
        tap(pack.requireView().findViewById(R.id.close_button))
        tap(shown<GameSelectFragment>().requireView().findViewById(R.id.leader_button))
        val board = shown<GameLeaderBoardFragment>()
        idleUntil { texts(board.requireView().findViewById(R.id.list)) == listOf("5559998877", "30", "5321112233", "10") }
        assertFalse(activity.isFinishing)
    }

    /** A continue offer that the system brings back has lost its answer: it closes, and the game goes on when opened again. */
    @Test
    fun aRestoredContinueOfferClosesAndTheGameIsPickedAgain() {
        seed("tokens", """[{"token":"tok-quiz","username":"5321112233"}]""")
        AuthenticationManager.getInstance().session.saveApiToken("tok-quiz")
        val end = System.currentTimeMillis() + 86_400_000L
        seed("quizGames", """[{"id":7,"game":{"id":70,"gameType":"CHALLENGE_GAME","endTime":$end,"quizLimit":3,"extraLives":1}}]""")
        seed("quizQuestions", """[
            {"id":1,"gameId":70,"text":"2002'de Türkiye kaçıncı oldu?","correctAnswer":1,"answers":[{"id":1,"text":"Üçüncü","answer":1}]},
            {"id":2,"gameId":70,"text":"Hangi kulüp 1903'te kuruldu?","correctAnswer":1,"answers":[{"id":3,"text":"Beşiktaş","answer":1}]}]""")
        // The player left the game after the first question.
        seed("quizSessions", """{"5321112233":{"applicationId":7,"gameId":70,"questionList":[1,2],"questionOrder":1,
            "mediaRequested":false,"remainingExtraLives":1,"livesUsed":0,"waitingLife":false,"score":10,
            "deviceId":"${GollerCepteBaseApp.getInstance().deviceId.orEmpty()}","msisdn":"5321112233"}}""")
        GameData.ins.isSound = false // no whistle: MediaPlayer.create gives no player here
        val controller = Robolectric.buildActivity(GameActivity::class.java).setup()
        activity = controller.get()
        val offer = { activity.supportFragmentManager.fragments.filterIsInstance<GameContinueDialogFragment>() }
        val play = {
            val select = shown<GameSelectFragment>()
            idleUntil { select.requireView().findViewById<RecyclerView>(R.id.rv).getChildAt(0) != null }
            tap(select.requireView().findViewById(R.id.play_button))
            idleUntil { offer().singleOrNull()?.isResumed == true }
        }
        play()
        // The system ends the app and brings the screen back from its saved state.
        val saved = Bundle()
        controller.pause().saveInstanceState(saved).stop().destroy()
        activity = Robolectric.buildActivity(GameActivity::class.java).setup(saved).get()
        idleUntil { offer().isEmpty() }
        // Opened again, the game goes on from its second question.
        activity = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        play()
        tap(offer().single().requireView().findViewById(R.id.ok))
        answer("Beşiktaş")
    }

    /** After a wrong answer a challenge goes on with the game's life, then the player's, then only with a pack. */
    @Test
    fun theContinueTextAndThePackFollowTheLivesLeft() {
        val media = QuestionMedia(0, null, null)
        val lives = listOf(1 to 0, 0 to 2, 0 to 0)
        assertEquals(listOf("DEVAM ET", " EKSTRA CAN KULLAN", " CAN HAKKI AL"),
            lives.map { (game, own) -> Question(0, "?", emptyList(), 10, game, own, media).getContinueText() })
        assertEquals(listOf(true, true, false), lives.map { (game, own) -> Question(0, "?", emptyList(), 10, game, own, media).isUserHaveHaveLive() })
        assertEquals(listOf(false, false, true), lives.map { (game, own) -> QuizState(emptyList(), 1, false, game, own, 10).willShowPackPop() })
        // A casual game goes on after a rewarded video, which offers to watch only when one is there.
        val model = GameViewModel(app)
        model.updateAppId(Game(70, GameType.CASUAL_GAME, 0, null, null, null, null, 7))
        assertEquals("DEVAM ET", model.getContinueText())
    }

    /** A game card's time left is told in its largest unit. */
    @Test
    fun theRemainingTimeTakesTheLargestUnit() {
        val day = 86_400_000L
        val hour = 3_600_000L
        val left = listOf(400 * day, 45 * day, 10 * day, 3 * day + 5 * hour, 2 * hour + 30 * 60_000L, 45 * 60_000L)
        val shown = left.map {
            val view = TextView(app)
            val end = Calendar.getInstance().timeInMillis + it + 30_000L
            with(GameExtensions) { view.calculate(Game(70, GameType.CHALLENGE_GAME, end, null, null, null, null, 7)) }
            view.text.toString().removePrefix("Kalan Süre: ")
        }
        assertEquals(listOf("1 yıl", "1 ay 2 hafta.", "1 hafta 3 gün.", "3 gün 5 saat.", "2 saat", "45 dakika"), shown)
    }
}
