/*
 * Tests the IdPool SDK against a stub backend: producing ids into the SDK's database, submitting
 * and deleting them, pruning old rows, and refusing or holding back submits. setUp registers the
 * stub's accepted api key "gc:android", which matches the profile and platform keys it sets. It
 * also clears rows left by earlier tests and sets both id types to on-demand, so nothing runs
 * until produce or submit is called. settle runs the looper, the queued AsyncTasks, and the looper
 * again, in that order.
 */
package com.sysabex.idpool.android.sdk

import android.os.AsyncTask
import android.os.Looper
import backend.StubBackend
import com.google.gson.JsonParser
import com.sysabex.idpool.android.sdk.core.db.DbManager
import com.sysabex.idpool.android.sdk.core.info.Info
import com.sysabex.idpool.android.sdk.core.info.InfoType
import com.sysabex.idpool.android.sdk.core.producer.ProduceMethod
import com.sysabex.idpool.android.sdk.core.submitter.SubmitMethod
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Date
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class IdPoolTest {
    private lateinit var backend: StubBackend
    private lateinit var pool: IdPool

    @Before
    fun setUp() {
        backend = StubBackend.start(0, null)
        backend.put("idpool", JsonParser.parseString("""{"apiKeys":["gc:android"]}"""))
        pool = IdPool.get(RuntimeEnvironment.getApplication())
        DbManager.get().deleteInfo(DbManager.get().infoList) // the SDK's db handle outlives a test
        pool.metadata().setUrl(backend.url())
        pool.metadata().setProfileKey("gc")
        pool.metadata().setPlatformKey("android")
        pool.data().setUserReference("user-42")
        // Both id types switch to on-demand here. The tests below override single types before
        // producing.
        for (c in listOf(pool.configure().androidId(), pool.configure().userReference()))
            c.setProduceMethod(ProduceMethod.ON_DEMAND).setSubmitMethod(SubmitMethod.ON_DEMAND)
    }

    @After
    fun tearDown() = backend.stop()

    /** Runs the posted Producer / Submitter, waits for the AsyncTasks they queue, then their onPostExecute. */
    private fun settle() {
        // The first idle runs the Producer or Submitter posted to the main thread, which queues
        // the AsyncTasks.
        shadowOf(Looper.getMainLooper()).idle()
        val done = CountDownLatch(1)
        // SERIAL_EXECUTOR runs tasks in submit order, so when this marker runs, every task queued
        // before it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute { done.countDown() } // AsyncTasks run one after another
        // A task that hangs fails the test after 10 seconds instead of blocking it.
        assertTrue(done.await(10, TimeUnit.SECONDS))
        // The second idle runs the onPostExecute callbacks that the finished tasks posted back.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun rows() = DbManager.get().infoList
    private fun received() = backend.get("idpool-info")?.asJsonArray?.map { it.asJsonObject["infoCode"].asString }

    @Test
    fun producesIntoDbSubmitsAndDeletes() {
        var produced = false
        var submitted = false
        pool.produce { produced = true }
        settle()
        assertTrue(produced)
        // associateBy keeps one row per type, and getValue below throws if a type produced no row.
        val byType = rows().associateBy { it.infoType }
        // no Play services or HMS under Robolectric: the advertising id lookup fails into null
        assertNull(byType.getValue(InfoType.ANDROID_ID).info)
        assertEquals("user-42", byType.getValue(InfoType.USER_REFERENCE).info)

        pool.submit { submitted = true }
        settle()
        assertTrue(submitted)
        // Every produced row's code reaches the backend. Both lists are sorted because the send
        // order is not fixed.
        assertEquals(byType.values.map { it.infoCode }.sorted(), received()!!.sorted())
        assertEquals(0, rows().size)
    }

    @Test
    fun pruneDropsStaleRowsThenKeepsTheNewest() {
        pool.configure().androidId().setProduceMethod(ProduceMethod.DO_NOT_PRODUCE)
        // Rows go stale after one day, and at most the 2 newest rows are kept.
        pool.configure().userReference().setStaleAfter(86_400_000).setKeepLast(2)
        val now = System.currentTimeMillis()
        // The three rows are 2 days, 2 minutes and 1 minute old. Their info equals their code,
        // such as "old-60000".
        DbManager.get().insertInfoList(listOf(2 * 86_400_000L, 120_000L, 60_000L).map { age ->
            Info().apply {
                infoType = InfoType.USER_REFERENCE; infoCode = "old-$age"; info = infoCode; infoCreateDate = Date(now - age)
            }
        })
        pool.produce(null)
        settle()
        // Trace: the 2-day row is stale and dropped, produce adds "user-42", and of the three
        // remaining rows only the newest two survive.
        assertEquals(listOf("old-60000", "user-42"), rows().map { it.info })
    }

    @Test
    fun submitNeedsTheApiKeyAndHonoursThePreventWindow() {
        pool.configure().androidId().setProduceMethod(ProduceMethod.DO_NOT_PRODUCE)
        // After a sent row, submits are held back for one hour.
        pool.configure().userReference().setPreventSubmitFor(3_600_000)
        // This platform key is not in the stub's apiKeys list, so the submit below is refused.
        pool.metadata().setPlatformKey("ios")
        pool.produce(null)
        settle()
        pool.submit(null)
        settle()
        assertNull(received()) // refused: nothing registered, the row stays
        assertEquals(1, rows().size)

        pool.metadata().setPlatformKey("android")
        pool.submit(null)
        settle()
        // Once the key matches, the one stored row is sent and deleted.
        assertEquals(1, received()!!.size)
        // This row is produced within the hour after the last send.
        pool.produce(null)
        settle()
        pool.submit(null)
        settle()
        assertEquals(1, received()!!.size) // within the window the new row is not sent
        // The sent row was deleted, and the held-back row remains as the only row.
        assertEquals(1, rows().size)
    }
}
