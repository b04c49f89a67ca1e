/*
 * Checks that IdPoolHelper.configureIdPool, given a saved user name, ends with the android id and
 * user reference sent to the stub backend and the local rows deleted. The test never calls produce
 * or submit itself. It polls instead: each round runs the main looper and waits for the AsyncTask
 * queue, until the backend has received something or ten seconds pass.
 */
package com.sysabex.utils

import android.os.AsyncTask
import android.os.Looper
import backend.StubBackend
import com.google.gson.JsonParser
import com.sysabex.idpool.android.sdk.IdPool
import com.sysabex.idpool.android.sdk.core.db.DbManager
import com.weltato.sysabexGollerCepte.network.AuthenticationManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class IdPoolHelperTest {
    private lateinit var backend: StubBackend

    @Before
    fun setUp() {
        backend = StubBackend.start(0, null)
        // The stub accepts only this key, so the helper must configure a matching profile and
        // platform.
        backend.put("idpool", JsonParser.parseString("""{"apiKeys":["gollercepte:android"]}"""))
    }

    @After
    fun tearDown() = backend.stop()

    @Test
    fun configureSendsTheUsersIdsToTheBackend() {
        IdPool.get(RuntimeEnvironment.getApplication())
        DbManager.get().deleteInfo(DbManager.get().infoList) // the SDK's db handle outlives a test
        AuthenticationManager.getInstance().session.saveUserName("user-42")
        IdPoolHelper.configureIdPool(RuntimeEnvironment.getApplication())
        val end = System.currentTimeMillis() + 10_000
        while (backend.get("idpool-info") == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            val done = CountDownLatch(1)
            // A marker on the serial executor finishes only after every task queued before it.
            AsyncTask.SERIAL_EXECUTOR.execute { done.countDown() }
            assertTrue(done.await(10, TimeUnit.SECONDS))
        }
        // A last idle runs the callbacks posted by the final tasks, including the one that deletes
        // the sent rows.
        shadowOf(Looper.getMainLooper()).idle()
        val sent = backend.get("idpool-info").asJsonArray.map { it.asJsonObject }
        // The types are sorted because send order is not fixed, and exactly these two must arrive.
        assertEquals(listOf("ANDROID_ID", "USER_REFERENCE"), sent.map { it["infoType"].asString }.sorted())
        assertEquals("user-42", sent.first { it["infoType"].asString == "USER_REFERENCE" }["info"].asString)
        assertEquals(0, DbManager.get().infoList.size) // sent rows are dropped
    }
}
