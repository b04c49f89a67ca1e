/*
 * Opens a stream for match 7 through SseConnectionController, against a StubBackend seeded with
 * events for two paths, and records what the listener receives. JUnit makes a new instance for
 * each test, so the backend field starts a fresh backend per test, which @After stops. Once the
 * listener holds the open and two messages, it stops the backend. The broken stream then reports a
 * retry error, onRetryError returns false, and onClosed releases the latch. The event for match 8
 * is expected never to arrive.
 */
package com.weltato.sysabexGollerCepte.network

import backend.StubBackend
import com.google.gson.JsonParser
import com.weltato.sysabexGollerCepte.GollerCepteBaseApp
import com.weltato.sysabexGollerCepte.network.sse.SseConnectionController
import com.weltato.sysabexGollerCepte.network.sse.oksse.ServerSentEvent
import com.weltato.sysabexGollerCepte.utils.Constants
import okhttp3.Request
import okhttp3.Response
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** A stream read through RealServerSentEvent: events parsed, then closed at the end. */
@RunWith(RobolectricTestRunner::class)
@Config(application = GollerCepteBaseApp::class)
class SseTest {
    private val backend = StubBackend.start(0, null)

    @After
    fun stop() = backend.stop()

    @Test
    fun eventsOfTheStreamThenClose() {
        // The first event's data holds a JSON-escaped newline, so it is expected back as one
        // message with a line break inside.
        backend.put("stream_events", JsonParser.parseString("""[
            {"path":"fixture-stream/match-by-id/7","id":"41","event":"score","data":"{\"matchId\":\"7\"}\n{\"x\":1}"},
            {"path":"fixture-stream/match-by-id/8","data":"other"},
            {"path":"fixture-stream/match-by-id/7","data":"plain"}]"""))
        // Listener calls may come on a thread other than the test's, so the list is synchronized;
        // the test reads it only after the latch.
        val seen = Collections.synchronizedList(ArrayList<String>())
        val closed = CountDownLatch(1)
        SseConnectionController.connectSse(Constants.STREAM_BASE_URL + "fixture-stream/match-by-id/7",
            object : ServerSentEvent.Listener {
                override fun onOpen(sse: ServerSentEvent, response: Response) { seen.add("open") }
                override fun onMessage(sse: ServerSentEvent, id: String?, event: String, message: String) {
                    seen.add("$id|$event|$message")
                    // A size of 3 is "open" plus the two events for match 7.
                    if (seen.size == 3) backend.stop() // a stream stays open while its server runs
                }
                override fun onComment(sse: ServerSentEvent, comment: String) {}
                override fun onRetryTime(sse: ServerSentEvent, milliseconds: Long) = false
                override fun onRetryError(sse: ServerSentEvent, throwable: Throwable, response: Response?): Boolean {
                    seen.add("error")
                    return false
                }
                override fun onPreRetry(sse: ServerSentEvent, originalRequest: Request): Request? = null
                override fun onClosed(sse: ServerSentEvent) = closed.countDown()
            })
        // await returns false after ten seconds, failing the test rather than hanging it.
        assertTrue(closed.await(10, TimeUnit.SECONDS))
        // The id stays with later events; the event name goes back to "message".
        assertEquals(listOf("open", "41|score|{\"matchId\":\"7\"}\n{\"x\":1}", "41|message|plain", "error"), seen)
    }
}
