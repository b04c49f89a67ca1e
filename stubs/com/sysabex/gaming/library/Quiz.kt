/*
 * Stand-in for the quiz library com.sysabex.gaming.library (not served by any registry). It runs
 * the quiz through the quiz routes of the server named by the system property
 * "gollercepte.backend" (stubs/backend/QuizRoutes.java), which keeps the games, lives and scores.
 * Calls run one at a time on the quiz's own thread, which also runs the callbacks; a failed call
 * runs no callback but tells the listener (onError, or onConnectionChanged for a refused token or
 * an unreachable server). Calls made before connecting or after close are dropped.
 */
package com.sysabex.gaming.library

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.sysabex.gaming.library.api.model.api.response.QuizApplication
import com.sysabex.gaming.library.api.model.ws.response.Game
import com.sysabex.gaming.library.api.model.ws.response.GameScore
import com.sysabex.gaming.library.api.model.ws.response.LeaderBoard
import com.sysabex.gaming.library.api.model.ws.response.QuestionChainCallback
import com.sysabex.gaming.library.api.model.ws.response.QuestionResult
import com.sysabex.gaming.library.api.model.ws.response.QuizState
import com.sysabex.gaming.library.api.model.ws.response.StartGameCallback
import com.sysabex.gaming.library.common.constant.Environment
import com.sysabex.gaming.library.common.exceptions.QuizException
import com.sysabex.gaming.library.data.rest.response.Result
import com.sysabex.gaming.library.data.ws.status.ConnectionStatus
import com.sysabex.gaming.library.domain.QuizStateListener
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import java.io.IOException
import java.net.SocketTimeoutException
import java.util.concurrent.Executors

class Quiz private constructor(private val clientId: Int) {

    companion object {
        private var instance: Quiz? = null
        private val JSON = MediaType.parse("application/json; charset=utf-8")

        /** The quiz of the client app clientId; it replaces any earlier one. */
        @JvmStatic
        fun initialize(context: Context, clientId: Int, environment: Environment) = Quiz(clientId).also { instance = it }

        /** Connects again with a new token. */
        @JvmStatic
        fun open(token: String?) {
            instance?.let { it.connect(it.deviceId, token) }
        }

        @JvmStatic
        fun close() {
            instance?.connected = false
        }
    }

    private val gson = Gson()
    private val http = OkHttpClient()
    private val thread = Executors.newSingleThreadExecutor()
    private var listener: QuizStateListener? = null
    private var deviceId: String? = null
    private var token: String? = null
    @Volatile
    private var connected = false

    fun setObserverListener(listener: QuizStateListener) {
        this.listener = listener
    }

    fun connect(deviceId: String?, token: String?) {
        this.deviceId = deviceId
        this.token = token
        thread.execute {
            try {
                send("POST", "connect", null)
                connected = true
                listener?.onConnectionChanged(ConnectionStatus.CONNECTED)
            } catch (e: QuizException) {
                fail(e)
            }
        }
    }

    /** Forgets the user (logout). */
    fun clearAll() {
        connected = false
        token = null
    }

    fun getApplicationList(callback: (Result<List<QuizApplication>>) -> Unit) = queue {
        callback(try {
            Result.Success(parse<List<QuizApplication>>(send("GET", "applications?clientId=$clientId", null)))
        } catch (e: QuizException) {
            Result.Error(e)
        })
    }

    fun startGame(game: Game, callback: (StartGameCallback) -> Unit) = call("POST", "games/${game.id}/start", null, callback)

    /** Goes on from question index (0 for a new game): its media first, unless already handed out. */
    fun startQuestionChain(index: Int, mediaRequested: Boolean, callback: (QuestionChainCallback) -> Unit) =
        call("GET", "${if (mediaRequested) "question" else "media"}?order=$index", null, callback)

    /** The media of the next question; after a wrong answer this goes on using a life. */
    fun getQuestionMedia(callback: (QuestionChainCallback) -> Unit) = call("GET", "media", null, callback)

    fun getQuestion(callback: (QuestionChainCallback) -> Unit) = call("GET", "question", null, callback)

    /** answer null: the time ran out. */
    fun sendAnswer(answer: Int?, callback: (QuestionResult?) -> Unit) = call("POST", "answer", mapOf("answer" to answer), callback)

    fun endGame(callback: (QuizState?) -> Unit) = call("POST", "end", null, callback)

    fun getLeaderBoard(applicationId: Int, callback: (List<LeaderBoard>) -> Unit) =
        call("GET", "leaderboard?applicationId=$applicationId", null, callback)

    /** The user's score in the quiz applicationId. */
    fun getQuizStatistic(applicationId: Int, callback: (GameScore?) -> Unit) =
        call("GET", "statistics?applicationId=$applicationId", null, callback)

    private fun queue(task: () -> Unit) {
        if (connected) thread.execute(task)
    }

    private inline fun <reified T> parse(text: String): T = gson.fromJson(text, object : TypeToken<T>() {}.type)

    private inline fun <reified T> call(method: String, path: String, body: Any?, crossinline callback: (T) -> Unit) = queue {
        try {
            callback(parse<T>(send(method, path, body)))
        } catch (e: QuizException) {
            fail(e)
        }
    }

    private fun fail(e: QuizException) {
        when {
            e.errorCode == 401 -> listener?.onConnectionChanged(ConnectionStatus.UNAUTHORIZED)
            e.errorCode == 0 -> listener?.onConnectionChanged(ConnectionStatus.DISCONNECTED)
            else -> listener?.onError(e)
        }
    }

    /** The body of the server's answer; a failure as QuizException (code 0: server unreachable). */
    private fun send(method: String, path: String, body: Any?): String {
        val base = System.getProperty("gollercepte.backend") ?: throw QuizException(0, IOException("no quiz server"))
        val request = Request.Builder().url("$base/quiz/$path")
            .header("Authorization", token ?: "")
            .header("Device-Id", deviceId ?: "")
            .method(method, if (method == "GET") null else RequestBody.create(JSON, gson.toJson(body ?: emptyMap<String, Any>())))
            .build()
        try {
            http.newCall(request).execute().use { response ->
                val text = response.body()?.string().orEmpty()
                if (response.isSuccessful) return text
                val error = runCatching { JsonParser.parseString(text).asJsonObject }.getOrNull()
                throw QuizException(error?.get("errorCode")?.asInt ?: response.code(),
                    IOException(error?.get("message")?.asString ?: "HTTP ${response.code()}"))
            }
        } catch (e: SocketTimeoutException) {
            throw QuizException(408, e)
        } catch (e: IOException) {
            throw QuizException(0, e)
        }
    }
}
