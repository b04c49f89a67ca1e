/*
 * Declares suspend Retrofit endpoints that upload a log file as a multipart part, fetch the PTA
 * map for a device, read the user analytics config and fetch static text by content type. Each
 * endpoint returns the raw Response, so callers must check the status themselves.
 */
package com.sysabex.gollercepte.data.network

import com.weltato.sysabexGollerCepte.network.services.entertainment.analyticsresponse.AnalyticsKeysResponse
import com.sysabex.gollercepte.data.BaseResponseK
import com.sysabex.utils.ContentTextResponse
import com.sysabex.utils.DeviceData
import java.util.HashMap
import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

interface UserService {
    @Multipart
    @POST("file/log/upload")
    suspend fun sendFile(@Part file: MultipartBody.Part): Response<Any?>

    /**
     * Fetches the PTA list for the given device
     */
    @POST("pta/list")
    suspend fun fetchPta(@Body deviceData: DeviceData): Response<BaseResponseK<HashMap<String?, String?>?>>

    @GET("user-config")
    suspend fun getUserAnalyticsData(): Response<AnalyticsKeysResponse>

    /**
     * The contentType argument fills the {content-type} path segment.
     */
    @GET("common/get-sttc-text/{content-type}")
    suspend fun getContentText(@Path("content-type") contentType: String): Response<ContentTextResponse?>
}
