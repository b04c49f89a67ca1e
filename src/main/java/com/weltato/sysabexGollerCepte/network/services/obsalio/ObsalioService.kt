package com.weltato.sysabexGollerCepte.network.services.obsalio

import com.obsalio.ObsalioPushObject

import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The push server's tags and inbox of one device, named by its external id. Inbox statuses are
 * bits: 1 read, 2 unread, 4 deleted; a query may ask for several at once.
 */
interface ObsalioService {

    @GET("obsalio/devices/{device}/tags")
    fun getTags(@Path("device") device: String): Call<ObsalioPushTagResponse>

    /** The posted tags replace the device's tags. */
    @PUT("obsalio/devices/{device}/tags")
    fun saveTags(@Path("device") device: String, @Body request: ObsalioPushTagRequest): Call<List<String>>

    /** Removes request.remove, then adds request.add; answers the device's tags. */
    @POST("obsalio/devices/{device}/tags")
    fun updateTags(@Path("device") device: String, @Body request: ObsalioPushTagRequest): Call<List<String>>

    @GET("obsalio/devices/{device}/inbox")
    suspend fun getInbox(@Path("device") device: String, @Query("status") status: Int): Response<List<ObsalioPushObject>>

    @GET("obsalio/devices/{device}/inbox/count")
    suspend fun getInboxCount(@Path("device") device: String, @Query("status") status: Int): Response<ObsalioInboxCount>

    @POST("obsalio/devices/{device}/inbox/status")
    suspend fun updateInboxStatus(@Path("device") device: String, @Body request: ObsalioInboxStatusRequest): Response<List<ObsalioPushObject>>
}

class ObsalioPushTagRequest(
    val tags: List<String>? = null,
    val add: List<String>? = null,
    val remove: List<String>? = null
)

class ObsalioInboxStatusRequest(val pushIds: List<Long?>, val status: Int)

class ObsalioInboxCount(val count: Int)
