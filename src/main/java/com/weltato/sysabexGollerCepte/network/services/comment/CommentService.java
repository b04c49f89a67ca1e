package com.weltato.sysabexGollerCepte.network.services.comment;

import com.weltato.sysabexGollerCepte.network.services.authentication.BaseResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The comments of an event. eventType is "MATCH" or "NEWS", eventId the match or news id.
 * Pages come newest first; the next page holds the comments older than the given entry id.
 */
public interface CommentService {

    @GET("comment/entry/{eventType}/{eventId}")
    Call<CommentEntryResponse> getCommentEntriesFirst(@Path("eventType") String eventType,
                                                      @Path("eventId") String eventId,
                                                      @Query("pageSize") int pageSize);

    @GET("comment/entry/{eventType}/{eventId}")
    Call<CommentEntryResponse> getCommentEntriesByPaging(@Path("eventType") String eventType,
                                                         @Path("eventId") String eventId,
                                                         @Query("pageSize") int pageSize,
                                                         @Query("entryId") int entryId);

    /** channel is the app's team short name (or "general"/"live_score" for all teams). */
    @GET("comment/count/{eventType}/{eventId}/{channel}")
    Call<CommentCountResponse> getCommentCount(@Path("eventType") String eventType,
                                               @Path("eventId") String eventId,
                                               @Path("channel") String channel);

    @POST("comment/entry/{eventType}/{eventId}")
    Call<BaseResponse<String>> postComment(@Path("eventType") String eventType, @Path("eventId") String eventId,
                                           @Body UserComment comment);

    @POST("comment/complain/{entryId}")
    Call<BaseResponse<String>> complainComment(@Path("entryId") int entryId);
}
