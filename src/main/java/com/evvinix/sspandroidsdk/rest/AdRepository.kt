/*
 * Wraps a Retrofit client over AdService so callers can fetch banner and interstitial ads and send
 * session-token requests as suspend calls, each returning the raw Retrofit Response. Each
 * repository builds its own OkHttp and Retrofit clients, and the base URL is read once, when
 * retrofitClient is built.
 */
package com.evvinix.sspandroidsdk.rest

import java.util.HashMap

import okhttp3.OkHttpClient

import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal class AdRepository {
    private val okHttpClient = OkHttpClient()
        .newBuilder()
        .build()

    private val retrofitClient = Retrofit
        .Builder()
        .baseUrl(BASE_URL)
        .addConverterFactory(GsonConverterFactory.create())
        .client(okHttpClient)
        .build()

    private val service: AdService = retrofitClient.create(AdService::class.java)

    suspend fun getBannerAd(params: HashMap<String, String>): Response<AdResponse> {
        return service.getBannerAd(params)
    }

    suspend fun getInterstitialAd(params: HashMap<String, String>): Response<AdResponse> {
        return service.getInterstitialAd(params)
    }

    suspend fun setSessionToken(url: String): Response<Void> {
        return service.setSessionToken(url)
    }

    companion object {
        /**
         * Read again on each access. A set backend property gets "/server/" appended, which keeps
         * the trailing slash Retrofit needs to resolve "displayAd" beneath it.
         */
        val BASE_URL: String get() = System.getProperty("gollercepte.backend")?.plus("/server/") ?: "https://ssp.adserver.example/server/"
    }
}
