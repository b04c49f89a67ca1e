/*
 * Builds each request's URL, method, headers and JSON body, and queues it on one OkHttp client.
 * The result is reported through an optional callback on OkHttp's thread. Only @Expose fields are
 * written to the body or read from the reply. The client and the installation id are created on
 * the first send, and the id reads the application context, so NMMainModule must be initialized
 * before any request.
 */
package com.obsalio

import com.google.gson.GsonBuilder
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import java.io.IOException
import java.util.UUID

/**
 * Sends the SDK's requests to its server ("<gollercepte.backend>" when that property is set), with
 * the app's api key and this installation's id as headers. Calls are asynchronous.
 */
internal class ObsalioRequestSender {
    private val gson = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
    private val logger = NMSDKModule.getLogger()
    private val client: OkHttpClient by lazy {
        val httpLogger = NMHttpLogger()
        // Bodies are logged in full only if the HTTP logger reports logging on, and this is
        // checked once, when the client is built.
        val level = if (httpLogger.isLoggingEnabled()) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
        OkHttpClient.Builder().addInterceptor(HttpLoggingInterceptor(httpLogger).setLevel(level)).build()
    }

    /** Kept across launches, so the server ties token, user and events to one device. */
    private val installationId: String by lazy {
        val prefs = NMMainModule.getContext().getSharedPreferences("obsalio", 0)
        // The first run stores a random UUID; apply() writes it in the background, while the lazy
        // property keeps serving the same value.
        prefs.getString("installationId", null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString("installationId", it).apply()
        }
    }

    var apiKey: String? = null

    fun sendPermissionGranted(permission: Int) = send(RequestPermission(permission, true))

    fun sendPermissionDenied(permission: Int) = send(RequestPermission(permission, false))

    /** onResult gets the parsed reply, or an error text for a failed call or a non-2xx status. */
    fun send(request: RequestBase, onResult: ((ResponseBase?, String?) -> Unit)? = null) {
        // The property is read on every send, so setting it redirects later requests.
        val baseUrl = System.getProperty("gollercepte.backend") ?: DEFAULT_BASE_URL
        // Only method 1 gets a body and is sent as POST; any other value sends a GET without one.
        val body = if (request.getHttpMethod() == 1) RequestBody.create(JSON, gson.toJson(request)) else null
        val httpRequest = Request.Builder().url(baseUrl + request.path())
            .method(if (body == null) "GET" else "POST", body)
            .header("X-Obsalio-Api-Key", apiKey.orEmpty())
            .header("X-Obsalio-Device", installationId)
            .build()
        logger.i("Sending request type ${request.type} to ${request.path()}")
        client.newCall(httpRequest).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = fail("Request ${request.path()} failed :: ${e.message}")

            override fun onResponse(call: Call, response: Response) {
                response.use {
                    // A non-2xx status goes to fail, so onResult gets a text with the status code
                    // and no reply.
                    if (!it.isSuccessful) return fail("Request ${request.path()} answered ${it.code()}")
                    // The reply is parsed into the request's own response class; use closes the
                    // response afterwards.
                    onResult?.invoke(gson.fromJson(it.body()!!.charStream(), request.getResponseClass()), null)
                }
            }

            private fun fail(error: String) {
                logger.i(error)
                onResult?.invoke(null, error)
            }
        })
    }

    private companion object {
        const val DEFAULT_BASE_URL = "https://sdkapi.obsalio.com"
        val JSON: MediaType = MediaType.get("application/json; charset=utf-8")
    }
}
