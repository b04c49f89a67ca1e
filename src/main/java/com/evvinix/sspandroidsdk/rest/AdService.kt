/*
 * Retrofit endpoints: banner and interstitial requests both GET displayAd with the caller's map as
 * the query string. Session-token calls GET a caller-supplied URL and discard the body.
 */
package com.evvinix.sspandroidsdk.rest

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.QueryMap
import retrofit2.http.Url

internal interface AdService {
    @GET("displayAd")
    suspend fun getBannerAd(@QueryMap params: Map<String, String>): Response<AdResponse>

    @GET("displayAd")
    suspend fun getInterstitialAd(@QueryMap params: Map<String, String>): Response<AdResponse>

    @GET
    suspend fun setSessionToken(@Url url: String): Response<Void>
}
