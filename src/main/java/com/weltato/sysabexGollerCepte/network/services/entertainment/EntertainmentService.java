package com.weltato.sysabexGollerCepte.network.services.entertainment;

import com.weltato.sysabexGollerCepte.network.services.authentication.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import com.weltato.sysabexGollerCepte.advertisement.AdvertisementModel;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * "100 MB per goal" and extra rights. A paid play or an extra-rights purchase is asked for first
 * (the server sends a code by SMS) and then confirmed with that code.
 */
public interface EntertainmentService {

    @GET("entertainment/advertisement")
    Call<ArrayList<AdvertisementModel>> getAdvertisementData();

    @GET("entertainment/user-claims")
    Call<UserClaimsResponse> getUserClaims();

    @GET("entertainment/played-matches")
    Call<PlayedMatchesResponse> getPlayedMatches();

    @GET("entertainment/extra-claims")
    Call<ExtraClaimsResponse> getExtraClaims();

    /** Matches open for play, by tournament. */
    @GET("entertainment/matches")
    Call<List<EntertaintmentTournament>> getEntertainmentMatches();

    /** Plays a match with a free right. */
    @POST("entertainment/play")
    Call<PlayGoalMBResponse> playGoalMB(@Body PlayGoalMBRequest request);

    @POST("entertainment/claim")
    Call<ClaimEarnedMBResponse> claimEarnedMB(@Body ClaimEarnedMBRequest request);

    @POST("entertainment/play/confirmation")
    Call<ConfirmationResponse> getPlayGoalConfirmation(@Body PlayGoalConfirmationRequest request);

    @POST("entertainment/play/confirm")
    Call<CodeConfirmResponse> confirmAndPlay(@Body CodeConfirmRequest request);

    @POST("entertainment/extra-claims/confirmation")
    Call<ConfirmationResponse> getExtraClaimsConfirmation(@Body ExtraClaimsConfirmationRequest request);

    @POST("entertainment/extra-claims/confirm")
    Call<CodeConfirmResponse> confirmAndPay(@Body CodeConfirmRequest request);

    @GET("entertainment/invite-friend/info")
    Call<BaseResponse<InviteFriendInfo>> getInviteFriendInfo();

    /** Download counts of the team apps. */
    @GET("entertainment/invite-friend/store-downloads")
    Call<BaseResponse<ArrayList<StoreDownloadChartResponse>>> getStoreDownloadData();

    /** The invitation SMS the user sends to a friend. */
    @GET("entertainment/invite-friend/sms-text")
    Call<BaseResponse<SMSResponse>> getSmsText();

    @POST("entertainment/invite-friend/invite")
    Call<BaseResponse<InviteFriendResponse>> sendInvitation(@Body InviteFriendRequest request);
}
