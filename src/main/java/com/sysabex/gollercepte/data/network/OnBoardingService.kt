/*
 * A Retrofit endpoint that loads the onboarding pages from the onboarding path as a suspend call.
 */
package com.sysabex.gollercepte.data.network

import com.sysabex.gollercepte.data.onboarding.OnBoardingResponse
import retrofit2.Response
import retrofit2.http.GET

interface OnBoardingService {
    /**
     * The onboarding pages.
     */
    @GET("onboarding")
    suspend fun getPlayerData(): Response<OnBoardingResponse>
}
