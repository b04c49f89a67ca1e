package com.weltato.sysabexGollerCepte.network.services.authentication;

import com.weltato.sysabexGollerCepte.network.UserTokenResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface AuthService {
    /** The app's API token for this install; body: app_id, device_id. */
    @POST("auth/token")
    Call<BaseResponse<UserTokenResponse>> generateApiToken(@Body Map<String, String> body);

    /** The user's tokens for a login SDK token; body: app_id, device_id, login_token. */
    @POST("auth/login")
    Call<BaseResponse<UserTokenResponse>> login(@Body Map<String, String> body);

    /** The user's tokens for a session handed over by another app (its transfer token). */
    @POST("auth/transfer-token")
    Call<BaseResponse<UserTokenResponse>> transferToken(@Body TransferTokenRequest request);

    /** Ends the session of the token in "Authorization". */
    @POST("auth/logout")
    Call<BaseResponse<Object>> logout();
}
