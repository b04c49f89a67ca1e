package com.sysabex.gollercepte.view

import android.content.ComponentName
import android.os.Looper
import backend.StubBackend
import com.google.gson.JsonParser
import com.sysabex.audioplayermedia.AudioService
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

val app get() = RuntimeEnvironment.getApplication()

fun StubBackend.seed(name: String, json: String) = put(name, JsonParser.parseString(json))

/** Runs the main looper until done() holds: replies come from OkHttp's threads. */
fun idleUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (!done() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    assertTrue(done())
}

/** Robolectric binds services to no binder: the TTS player's media browser is left unbound. */
fun unbindAudio() = shadowOf(app).declareComponentUnbindable(ComponentName(app, AudioService::class.java))
