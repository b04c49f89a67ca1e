/*
 * Drives the AuthenticationManager singleton against a StubBackend made before each test and
 * stopped after it, with one accepted login token. login() asks for an API token when given null
 * and logs in with the token otherwise. login() and logout() each turn their callback into a
 * string and wait for it through await(), which keeps the main looper running.
 */
package com.weltato.sysabexGollerCepte.network

import android.os.Looper
import backend.StubBackend
import com.google.gson.JsonParser
import com.weltato.sysabexGollerCepte.GollerCepteBaseApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

/** Tokens come from the backend named by gollercepte.backend and go back on later calls. */
@RunWith(RobolectricTestRunner::class)
@Config(application = GollerCepteBaseApp::class)
class AuthenticationTest {
    private lateinit var backend: StubBackend
    private val auth get() = AuthenticationManager.getInstance()

    @Before
    fun start() {
        backend = StubBackend.start(0, null)
        // Only "dg-1" is listed, so "unknown" in the second test has no match.
        backend.put("logins", JsonParser.parseString("""[{"login_token":"dg-1","username":"5321234567"}]"""))
    }

    @After
    fun stop() = backend.stop()

    /**
     * Results read "ok <username>" or "fail <message>", so a single assertEquals checks both the
     * outcome and what came with it.
     */
    private fun login(token: String?): String {
        val result = CompletableFuture<String>()
        val callback = object : AuthenticationManager.LoginCallback {
            override fun onLoginSucceeded(username: String) { result.complete("ok $username") }
            override fun onLoginFailLed(message: String) { result.complete("fail $message") }
        }
        if (token == null) auth.prepareApiToken(callback) else auth.doLogin(token, callback)
        return result.await()
    }

    private fun logout(): String {
        val result = CompletableFuture<String>()
        auth.doLogout(object : AuthenticationManager.LogoutCallback {
            override fun onLogoutSucceeded(message: String) { result.complete("ok") }
            override fun onLogoutFailed(message: String) { result.complete("fail") }
        })
        return result.await()
    }

    /** Callbacks come on the main looper, which runs while this waits. */
    private fun <T> CompletableFuture<T>.await(): T {
        val end = System.currentTimeMillis() + 10_000
        while (!isDone && System.currentTimeMillis() < end) {
            // Each pass runs the tasks queued on the main looper, where the callbacks arrive, then
            // sleeps briefly so other threads can progress.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // With a zero timeout, get throws a TimeoutException if the ten seconds ran out, failing
        // the test rather than blocking it.
        return get(0, TimeUnit.SECONDS)
    }

    @Test
    fun tokensAreSavedAndSentWithLaterCalls() {
        // The API-token step reports success with an empty username, hence "ok " with its trailing
        // space.
        assertEquals("ok ", login(null))
        assertTrue(auth.session.hasApiToken())
        assertFalse(auth.session.isLoggedIn)

        assertEquals("ok 5321234567", login("dg-1"))
        assertTrue(auth.session.isLoggedIn)
        assertEquals("5321234567", auth.session.userName)
        // Logout ends the token it is sent with: the user's, so a second one fails.
        assertEquals("ok", logout())
        auth.session.logOut()
        assertFalse(auth.session.isLoggedIn)
        assertEquals("ok", logout())
        assertEquals("fail", logout())
    }

    @Test
    fun refusedLoginKeepsTheUserOut() {
        assertEquals("fail Giriş başarısız", login("unknown"))
        assertFalse(auth.session.isLoggedIn)
    }
}
