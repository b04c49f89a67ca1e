/*
 * Stand-in for the quiz library com.sysabex.gaming.library (not served by any registry): the
 * models its server sends (Gson, field names = JSON names).
 */
package com.sysabex.gaming.library.api.model.ws.response

/** endTime: epoch ms; remainingQuizLimit: plays left of quizLimit, null when unlimited. */
class Game(
    val id: Int?,
    val gameType: GameType?,
    val endTime: Long,
    val quizLimit: Int?,
    val remainingQuizLimit: Int?,
    val awardText: String?,
    val rules: String?,
    var applicationId: Int?
)

enum class GameType { CASUAL_GAME, CHALLENGE_GAME }

/** What startGame found: a new game, or a running one (to go on, or needing a life first). */
enum class GameStatus { FRESH_START, STARTED_BEFORE, USE_GAME_LIFE, USE_PROFILE_LIFE, NEED_LIFE, MAXLIVE_COUNT_EXCEEDED }

class StartQuiz(val numberOfQuestions: Int?)

/** startQuiz for a new game, quizState for a running one. */
class StartGameCallback(val gameStatus: GameStatus, val startQuiz: StartQuiz?, val quizState: QuizState?)

/** A running game: its questions, the index of the next one, whether its media was handed out, its score. */
class QuizState(
    private val questionList: List<Long>?,
    private val questionOrder: Int,
    val mediaRequested: Boolean,
    val remainingExtraLives: Int,
    val remainingProfileLives: Int,
    val score: Int?
) {
    fun questionIds(): List<Long> = questionList.orEmpty()
    fun questionIndex() = questionOrder
}

/** One step of the question chain: a question's media first, then the question. */
class QuestionChainCallback(val question: Question?, val questionMedia: QuestionMedia?)

/** media: the URL to show before the question, null when there is none. */
class QuestionMedia(val order: Int?, val media: String?, val questionType: QuestionType?)

enum class QuestionType { IMAGE_QUESTION, VIDEO_QUESTION, SONG_QUESTION }

class Question(
    val order: Int?,
    val text: String?,
    val answers: List<Answer>?,
    val answerTimeSeconds: Long?,
    val remainingExtraLives: Int?,
    val remainingProfileLives: Int?,
    val questionMedia: QuestionMedia
)

/** answer: the value sent back by sendAnswer. */
data class Answer(val id: Long, val text: String, val answer: Int, val selected: Boolean)

/** question: the index of the answered question; score: the game's score so far. */
class QuestionResult(val question: Int, val correct: Boolean, val correctAnswer: Int?, val score: Int?)

class LeaderBoard(val topGameScores: List<GameScore>?)

class GameScore(val msisdn: String?, val totalScore: Int?)
