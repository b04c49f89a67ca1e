/*
 * Runs a quiz game screen on top of a Quiz instance: it gets connection and error events through
 * QuizStateListener and publishes progress, questions, answer results, scores and errors as
 * LiveData for the views. Control usually goes startConnection or quizOpen, then
 * onConnectionChanged(CONNECTED) loads the application list, and updateAppId stores selectedGame.
 * After that, onNewGameScreen starts the game, which leads to the loading screen or to a continue
 * dialog. goGameFragment then starts the question chain, and handleQuestionCallback alternates
 * between media and questions while sendAnswer feeds checkIsFinished. mActivity must be set by
 * onNewGameScreen before navigation or dialogs can work, and lastSent, isEndGameCalled and
 * isGameStarting guard against repeated actions.
 */
package com.sysabex.gollercepte.viewmodel

import android.app.Activity
import android.app.Application
import android.os.Handler
import android.util.Size
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.weltato.sysabexGollerCepte.GollerCepteBaseApp
import com.weltato.sysabexGollerCepte.advertisement.AdvertisementManager
import com.weltato.sysabexGollerCepte.network.AuthenticationManager
import com.sysabex.gaming.library.Quiz
import com.sysabex.gaming.library.api.model.api.response.QuizApplication
import com.sysabex.gaming.library.api.model.ws.response.Game
import com.sysabex.gaming.library.api.model.ws.response.GameScore
import com.sysabex.gaming.library.api.model.ws.response.GameStatus
import com.sysabex.gaming.library.api.model.ws.response.LeaderBoard
import com.sysabex.gaming.library.api.model.ws.response.Question
import com.sysabex.gaming.library.api.model.ws.response.QuestionChainCallback
import com.sysabex.gaming.library.api.model.ws.response.QuestionResult
import com.sysabex.gaming.library.api.model.ws.response.QuizState
import com.sysabex.gaming.library.api.model.ws.response.StartGameCallback
import com.sysabex.gaming.library.common.constant.Environment
import com.sysabex.gaming.library.common.exceptions.QuizException
import com.sysabex.gaming.library.data.rest.response.Result
import com.sysabex.gaming.library.data.ws.status.ConnectionStatus
import com.sysabex.gaming.library.domain.QuizStateListener
import com.sysabex.gollercepte.data.game.GameDialogData
import com.sysabex.gollercepte.data.game.GameError
import com.sysabex.gollercepte.data.game.Quizdata
import com.sysabex.gollercepte.exception.ExceptionManager
import com.sysabex.gollercepte.view.fragments.GameContinueDialogFragment
import com.sysabex.gollercepte.view.fragments.GamePackageFragment
import com.sysabex.gollercepte.view.fragments.GameView
import com.sysabex.gollercepte1903.R
import com.sysabex.utils.checkLastClickTime
import com.sysabex.utils.getContinueText
import com.sysabex.utils.isChallengeGame
import com.sysabex.utils.isUserHaveHaveLive
import com.sysabex.utils.navigateDestination
import com.sysabex.utils.onBackPress
import com.sysabex.utils.willShowPackPop
import com.sysabex.utils.SspManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The init block registers this object as the Quiz observer, so onConnectionChanged and onError
 * land here until onCleared closes the Quiz.
 */
class GameViewModel(val app: Application) : AndroidViewModel(app), QuizStateListener{
    /**
     * Holds the question number of the last answer sent, and sendAnswer drops a second send with
     * the same number. goGameFragment, startNewGame and onError reset it to -99 so the next answer
     * goes through.
     */
    private var lastSent = -99
    /**
     * Holds the order of the media posted most recently. The media callback asks for the next
     * question only when it reports this same order.
     */
    private var currentOrder = -1
    /**
     * Set by onNewGameScreen so a second call does not start another game; only setErrorMessage
     * clears it.
     */
    var isGameStarting: Boolean = false
    /**
     * Holds the last StartGameCallback; goGameFragment reads it to choose where the question chain
     * starts.
     */
    private var mCallback: StartGameCallback? = null
    internal var selectedGame: Game? = null
    var currentQuestionIndex = 0
    private var lastQuestion: Question? = null
    var wrongAnswerTitle = ""
    var wrongAnswerDescription = ""
    var mGameView: GameView? = null


    /**
     * Counts reconnect and re-login attempts; it is reset to 0 by a CONNECTED event and by
     * quizOpen.
     */
    private var tryCount = 0
    /**
     * Set in onNewGameScreen; navigation, dialogs and doActionWithControl all go through it.
     */
    internal var mActivity: FragmentActivity? = null
    /**
     * Set by endGame and cleared by goGameFragment; while it is set, sendAnswer ignores non-null
     * answers but still lets a null answer through.
     */
    private var isEndGameCalled = false
    private val env = Environment.PROD

    var progressStatus = MutableLiveData<Boolean>()
    var isFinished = MutableLiveData<Boolean>()
    var liveResult = MutableLiveData<QuestionResult>()
    var liveQuestionCount = MutableLiveData<Int>()
    /**
     * Stays true while question media is loading and becomes false once a question arrives;
     * progressStatus tracks Quiz requests on its own.
     */
    var liveProgress = MutableLiveData<Boolean>()
    var liveErrorMessage = MutableLiveData<GameError>()
    var liveGameScore = MutableLiveData<GameScore>()
    var liveDailogData = MutableLiveData<GameDialogData>()
    var liveQuizState = MutableLiveData<Quizdata?>()
    var liveScreenState = MutableLiveData<Boolean>()
    var liveLeaderBoard = MutableLiveData<List<LeaderBoard>>()
    var liveApplicationList = MutableLiveData<List<QuizApplication>?>()
    var isGameInit = false
    var mQuizState: QuizState? = null
    val newQuestionData = MutableLiveData<Question?>()
    val questionMediaLive = MutableLiveData<MQuestion?>()
    private var quiz: Quiz
    /**
     * The init block sets these values synchronously with value. Later updates use postValue,
     * which can be called from any thread.
     */
    init{
        quiz = Quiz.initialize(app, 101, env)
        progressStatus.value = false
        isFinished.value = false
        liveQuestionCount.value = 0
        liveProgress.value = true
        liveApplicationList.value = emptyList()
        quiz.setObserverListener(this)
        currentOrder = -1
        lastSent = -99
    }

    /**
     * The question count is compared to a zero-based index. With 10 questions, a result for
     * question 9 gives 9 >= 9, so the game is finished. If no count was posted, Int.MAX_VALUE
     * keeps the check from passing for any realistic question number.
     */
    private fun checkIsFinished(result: QuestionResult?) {
        if (result == null) return
        val c = liveQuestionCount.value ?: Int.MAX_VALUE
        if (result.question >= (c - 1)) {
            isFinished.postValue(true)
            liveQuizState.postValue(Quizdata.fromResult(result))
        } else {
            liveQuizState.postValue(Quizdata.fromResult(result))
            isFinished.postValue(false)
        }
    }

    /**
     * Runs act only when an activity is attached and checkLastClickTime() returns false; otherwise
     * the action is dropped without any feedback.
     */
    private fun doActionWithControl(act: (FragmentActivity) -> Unit) {
        mActivity?.let {
            if (!checkLastClickTime()) act(it)
        }
    }

    /**
     * Sets the flag before asking Quiz to end, so answers sent while the game ends are ignored. f
     * runs only after the final state is posted, which lets startNewGame chain the next game
     * behind the end.
     */
    private fun endGame(f: (() -> Unit)? = null) {
        isEndGameCalled = true
        quiz.endGame { state ->
            liveQuizState.postValue(Quizdata.fromQuizState(state!!))
            f?.invoke()
        }
    }

    fun getApiToken() = AuthenticationManager.getInstance().session.apiToken

    private fun getNewQuestion() {
        quiz.getQuestion { handleQuestionCallback(it) }
    }

    /**
     * Navigation runs on viewModelScope, whose dispatcher is the main thread, so this can be
     * called from Quiz callbacks.
     */
    private fun goLoadingFragment() {
        viewModelScope.launch {
            mActivity?.navigateDestination(R.id.game_loading)
        }
    }

    /**
     * When a question is present, it is stored and posted along with its dialog data and media,
     * and both progress indicators are cleared. When only media is present, the loading indicator
     * stays on and the next question is fetched only when the MQuestion callback reports the
     * current order. For example, once media with order 3 is posted, a late callback carrying 2 is
     * ignored. Media with a null body triggers the fetch at once. If both parts are null, nothing
     * further happens and progressStatus stays true.
     */
    private fun handleQuestionCallback(questionChainCallback: QuestionChainCallback) {
        showProgress()
        if (questionChainCallback.question != null) {
            questionChainCallback.question?.let {
                lastQuestion = it
                hideProgress()
                liveProgress.postValue(false)
                newQuestionData.postValue(it)
                liveDailogData.postValue(GameDialogData.createFromQuestion(it, this))
                questionMediaLive.postValue(MQuestion(it.questionMedia))
            }
        }
        else {
            questionChainCallback.questionMedia?.let { qMedia ->
                if(qMedia.media != null) {
                    liveProgress.postValue(true)
                    // A null order becomes -9, so only a callback that reports -9 will fetch the
                    // next question.
                    currentOrder = qMedia.order?: -9
                    questionMediaLive.postValue(MQuestion(qMedia) { retCurrent ->
                        if (retCurrent == currentOrder) {
                            getNewQuestion()
                        }
                    })
                }
                else {
                    getNewQuestion()
                }
            }
        }
    }

    /**
     * Asks for an interstitial, and if none comes back it shows the AdvertisementManager one on
     * the main thread instead. Navigation to game_record happens 500 ms later in every case,
     * without waiting for either ad.
     */
    fun quitGameAndStartNewGame(act: Activity, finishCurrent: Boolean = true) {
        SspManager.getInstance().requestInterstitial("ad.interstitialGameEnd", Size(320, 480),
                getApplication()
        ) { ad ->
            if (ad == null) {
                CoroutineScope(Dispatchers.Main).launch {
                    AdvertisementManager.getInstance().showInterstitialAd("ad.interstitialGameEnd",act,null)
                }
            }
        }
        if (finishCurrent) {
            endGame()
        }
        Handler().postDelayed({
            act.navigateDestination(R.id.game_record)
        }, 500)

    }

    /**
     * Used for resumed or life-related statuses. The question count comes from the saved state's
     * question ids, and then the continue dialog is shown on mActivity, which must already be set.
     */
    private fun regularStart(gameCallback: StartGameCallback) {
        mQuizState = gameCallback.quizState
        updateQuestionCount(gameCallback.quizState?.questionIds()?.size ?: 0)
        showContinueDialog(gameCallback.quizState, mActivity!!)
    }

    /**
     * Does nothing when there is no saved state or the fragment manager is destroyed. For casual
     * games, the rewarded ad is loaded ahead of time so onContinueGame can show it.
     */
    private fun showContinueDialog(latestQuizState: QuizState?, act: FragmentActivity) {
        if (latestQuizState == null) return
        if (act.supportFragmentManager.isDestroyed) return
        if(isCasualGame()) viewModelScope.launch {
            this@GameViewModel.mGameView?.loadRewarded()
        }

        liveDailogData.postValue(GameDialogData.createFromViewModel(latestQuizState, this))
        GameContinueDialogFragment.newInstance(
                "",
                "Yeni Oyun",
                act.getString(com.sysabex.resourcemodule.R.string.info),
                "",
                object : GameContinueDialogFragment.OnClick {
                    override fun onOkClick() {
                        onContinueGame()
                    }

                    override fun onCancelClick() {
                        // Cancelling ends the current game and starts the selected one again from
                        // the beginning.
                        this@GameViewModel.startNewGame(true)
                    }
                }).show(act.supportFragmentManager, "ss")
    }

    /**
     * Clears the question and media LiveData first, so observers do not show the previous game's
     * question. FRESH_START takes the count from startQuiz and opens the loading screen. The
     * listed resume and life statuses show the continue dialog, and any other status leaves the
     * screen as it is.
     */
    private fun startNewVersionGame(game: Game?) {
        if (game == null) return

        showProgress()
        newQuestionData.postValue(null)
        questionMediaLive.postValue(null)
        quiz.startGame(game) { gameCallback: StartGameCallback ->
            mCallback = gameCallback
            mQuizState = gameCallback.quizState
            when (gameCallback.gameStatus) {
                GameStatus.FRESH_START -> {
                    updateQuestionCount(gameCallback.startQuiz?.numberOfQuestions ?: 0)
                    goLoadingFragment()
                }
                GameStatus.STARTED_BEFORE, GameStatus.USE_GAME_LIFE, GameStatus.USE_PROFILE_LIFE, GameStatus.NEED_LIFE, GameStatus.MAXLIVE_COUNT_EXCEEDED -> {
                    regularStart(gameCallback)
                }
            }
            // The lambda ends with Unit, so it returns Unit whatever the when statement does.
            Unit
        }

    }


    /**
     * On success it waits one second and then reopens Quiz with the token. Each call raises
     * tryCount, which onConnectionChanged checks before it tries again.
     */
    private fun tryReLogin() {
        tryCount += 1
        AuthenticationManager.getInstance().prepareApiToken(object : AuthenticationManager.LoginCallback{
            override fun onLoginSucceeded(username: String?) {
               viewModelScope.launch {
                    delay(1000)
                    Quiz.open(getApiToken())
                }
            }

            override fun onLoginFailLed(message: String?) {
                setErrorMessage("Bir hata oluştu", 0)
            }
        })
    }

    private fun updateQuestionCount(i: Int) {
        liveQuestionCount.postValue(i)
    }

    /**
     * For challenge games, play goes on right away if the last question allows it; otherwise the
     * package dialog is shown and play goes on only after a SUCCESSFUL purchase. Casual games go
     * on after a rewarded ad. The current fragment is dismissed at once in every branch, without
     * waiting for these callbacks.
     */
    fun checkRewarded() {
        doActionWithControl {
            if (isChallengeGame(selectedGame)) {
                if (lastQuestion != null && lastQuestion!!.isUserHaveHaveLive()) {
                    getNewQuestionMedia()
                } else {
                    paymentSuccessFun = { case ->
                        if (case == PurchaseViewModel.PurchaseResultCase.SUCCESSFUL) {
                            getNewQuestionMedia()
                        }
                    }
                    GamePackageFragment().show(it.supportFragmentManager, "sd")
                }
            } else {
                mGameView?.showRewarded {
                    getNewQuestionMedia()
                }
            }
            mGameView?.dismissFragment()
        }

    }

    fun clearToken() {
        quiz.clearAll()
        closeGame()
    }

    fun closeGame() {
        Quiz.close()
    }

    /**
     * Any result that is not a success posts null, unlike the empty list set in init.
     */
    fun getApplicationList() {
        quiz.getApplicationList { result ->
            if (result is Result.Success) {
                result.response.let { liveApplicationList.postValue(it) }
            } else
                liveApplicationList.postValue(null)
        }
    }

    /**
     * The rules part falls back to an empty string when it is missing.
     */
    fun getAwardText() = "${currentApplication?.game?.awardText} \n\n${currentApplication?.game?.rules ?: ""}"
    var currentApplication: QuizApplication? = null
    /**
     * Challenge games use the last question's own text, or an empty string. Casual games get the
     * watch-and-continue label only when the rewarded placement is both enabled and available.
     */
    fun getContinueText(): String {
        return if (isChallengeGame(selectedGame)) {
            if (lastQuestion != null) {
                lastQuestion!!.getContinueText() ?: ""
            } else ""
        } else
            if (AdvertisementManager.getInstance().isEnabled("ad.RewardedGameWrong") &&
                    AdvertisementManager.getInstance().isRewardedAvailable(mActivity, "ad.RewardedGameWrong"))
                "İZLE & DEVAM ET"
            else "DEVAM ET"
    }

    fun getLeaderBoard() {
        showProgress()
        // With no game selected, the request uses application id 0; getProfileInfo below does the
        // same.
        quiz.getLeaderBoard(selectedGame?.applicationId ?: 0) {
            hideProgress()
            liveLeaderBoard.postValue(it)
        }
    }

    fun getNewQuestionMedia() {
        quiz.getQuestionMedia {
            handleQuestionCallback(it)
        }
    }

    fun getProfileInfo() {
        showProgress()
        quiz.getQuizStatistic(selectedGame?.applicationId ?: 0) {
            hideProgress()
            it?.let { score -> liveGameScore.postValue(score) }
        }
    }

    /**
     * Clears the answer guards before the chain starts. A fresh start (startQuiz present) takes
     * priority and begins at index 0 without media. Otherwise play resumes from the saved question
     * index and media flag.
     */
    fun goGameFragment() {
        lastSent = -99
        isEndGameCalled = false
        if (mActivity != null) {
            mActivity!!.navigateDestination(R.id.gameQuestionFragment)
        }
        if (mCallback != null) {
            when {
                mCallback!!.startQuiz != null -> {
                    quiz.startQuestionChain(0, false) {
                        handleQuestionCallback(it)
                    }
                }
                mCallback!!.quizState != null -> {
                    quiz.startQuestionChain(mCallback!!.quizState!!.questionIndex(), mCallback!!.quizState!!.mediaRequested) {
                        handleQuestionCallback(it)
                    }
                }
            }
        }
    }

    fun hideProgress() {
        progressStatus.postValue(false)
    }

   fun isCasualGame(): Boolean {
        return !isChallengeGame(selectedGame)
    }

    /**
     * Holds what to do after a purchase result comes back; each time the package dialog is shown,
     * this is replaced.
     */
    var paymentSuccessFun: ((PurchaseViewModel.PurchaseResultCase) -> Unit)? = null

    fun navigateToDirect(target: Int) {
        doActionWithControl {
            mGameView?.navigateToDirect(target)
        }
    }

    fun navigateUp(view: View) {
        view.onBackPress()
    }

    fun newGameClick() {
        doActionWithControl {
            // The current game is ended first only when isFinished is exactly false; a true or
            // null value starts a new game without ending anything.
            startNewGame(isFinished.value == false)
            mGameView?.dismissFragment()
        }
    }

    override fun onCleared() {
        super.onCleared()
        closeGame()
    }

    override fun onConnectionChanged(connectionStatus: ConnectionStatus) {
        super.onConnectionChanged(connectionStatus)
        // CONNECTED resets the retry count and posts an empty-message error, since only a null
        // message is skipped. UNAUTHORIZED re-logs in until tryCount is above 5. Any other status
        // retries Quiz.open after one second until tryCount reaches 5 and logs each event. For
        // example, after five failed retries the sixth event posts the error.
        if (connectionStatus == ConnectionStatus.CONNECTED) {
            tryCount = 0
            setErrorMessage("")
            hideProgress()
            isGameInit = true
            getApplicationList()
        } else if (connectionStatus == ConnectionStatus.UNAUTHORIZED) {
            if (tryCount > 5) {
                setErrorMessage("Bir hata oluştu.")
            } else tryReLogin()
        } else {
            if (tryCount >= 5)
                setErrorMessage("Bir hata oluştu.")
            else {
                tryCount++
                GlobalScope.launch {
                    delay(1000)
                    Quiz.open(getApiToken())
                }
            }
            ExceptionManager.logException(Exception("Connection Status $connectionStatus"))
        }
    }

    /**
     * Casual games open the loading screen after a rewarded ad. Challenge games open the package
     * dialog when the saved state calls for it and go on only after a SUCCESSFUL purchase;
     * otherwise they open the loading screen directly.
     */
    fun onContinueGame() {
        mGameView?.dismissFragment()
        if (mActivity == null) return
        if(isCasualGame()){
            mGameView?.showRewarded {
                goLoadingFragment()
            }
        }
        else {
            if (mQuizState != null && mQuizState!!.willShowPackPop()) {
                paymentSuccessFun = {
                    if (it == PurchaseViewModel.PurchaseResultCase.SUCCESSFUL) {
                        goLoadingFragment()
                    }
                }
                GamePackageFragment().show(mActivity!!.supportFragmentManager, "ss")
                return
            }
            goLoadingFragment()
        }


    }



    /**
     * Resets lastSent so the same question can be answered again after an error. Only code 3
     * passes its code on to GameError; every other message carries 0.
     */
    override fun onError(exception: QuizException): Boolean {
        lastSent = -99
        println("exception.exception.message ---> ${exception.exception.message}")
        hideProgress()
        ExceptionManager.logException(exception)
        exception.exception.printStackTrace()
        val code = exception.errorCode
        when (code) {
            2 -> {
                setErrorMessage("Süren bitti!")
            }
            3 -> {
                setErrorMessage("Maksimum oyun oynama limitin doldu!", code)
            }
            4 -> {
                setErrorMessage("Sonlandırılacak oyun bulunmuyor!")
            }
            5 -> {
                setErrorMessage("Aynı kullanıcı ile farklı bir cihazda oyun oynanıyor!")
            }
            408 -> {
                setErrorMessage("Zaman aşımı hatası!")
            }
            else -> {
                setErrorMessage("Bir hata oluştu!")
            }
        }
        mGameView?.onErrorMessage(exception)
        return super.onError(exception)
    }

    /**
     * The activity is stored before the guard, so later dialogs use the newest activity even when
     * this call is ignored. A missing game posts an error, which also clears isGameStarting.
     */
    fun onNewGameScreen(act: FragmentActivity) {
        mActivity = act
        if (isGameStarting) return
        isGameStarting = true
        if (selectedGame == null) {
            setErrorMessage("Bir hata oluştu")
            return
        }
        startNewVersionGame(selectedGame)
    }

    fun onPause() {
        liveScreenState.postValue(false)
    }

    fun onResume() {
        liveScreenState.postValue(true)
    }

    fun quitGame() {
        doActionWithControl {
            quitGameAndStartNewGame(it, isFinished.value == false)
        }
    }
    fun quizOpen() {
        tryCount = 0
        Quiz.open(getApiToken())
    }


    /**
     * Non-null answers are dropped once the end of the game has been requested, and a repeated
     * question number is dropped too. For example, calling sendAnswer(4, 1) twice sends only once.
     * A null result sets the index to 0 and changes no finish or quiz state.
     */
    fun sendAnswer(question: Int, answer: Int?) {
        if (isEndGameCalled && answer != null) return
        if (lastSent == question) return
        lastSent = question
        showProgress()
        quiz.sendAnswer(answer) { result: QuestionResult? ->
            hideProgress()
            currentQuestionIndex = result?.question ?: 0
            checkIsFinished(result)
            liveResult.postValue(result)
        }
    }

    /**
     * isGameStarting is cleared even when msg is null and nothing is posted.
     */
    fun setErrorMessage(msg: String?, errorCode: Int = 0) {
        isGameStarting = false
        if (msg == null) return
        liveErrorMessage.postValue(GameError(message = msg, errorCode = errorCode))
    }

    fun showProgress() {
        progressStatus.postValue(true)
    }


    /**
     * The progress shown here is hidden by onConnectionChanged when CONNECTED arrives.
     */
    fun startConnection() {
        showProgress()
        quiz.connect(GollerCepteBaseApp.getInstance().deviceId, getApiToken())
    }

    /**
     * When endCurrentGame is true, the new game starts inside the endGame callback, so it only
     * starts once the end has completed.
     */
    fun startNewGame(endCurrentGame: Boolean = false) {
        lastSent = -99
        if (endCurrentGame) endGame {
            startNewVersionGame(selectedGame)
        }
        else startNewVersionGame(selectedGame)

    }
    fun updateAppId(id: Game?) {
        selectedGame = id
    }
}
