package com.weltato.sysabexGollerCepte.network.services.profile;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface ProfileService {

    /** The signed-in user's profile: badges, campaign benefits and owned packages. */
    @GET("profile")
    Call<ProfileResponse> getProfileInfo();

    /** Details of the teams, matches and TV programmes whose push tags the user holds. */
    @POST("profile/notifications")
    Call<ProfileNotificationResponse> getPushRegisteredElementsInfo(@Body ProfileNotificationResquest request);
}
