/*
 * A Retrofit endpoint for the FAQ list, read from the faq path.
 */
package com.sysabex.gollercepte.data.faq

import retrofit2.Response
import retrofit2.http.GET

interface FAQService {
    @GET("faq")
    suspend fun getFAQs(): Response<List<FAQuestion>>
}
