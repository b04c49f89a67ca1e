/*
 * Declares the Retrofit call that sends the running app's version, platform and app id as query
 * parameters to version/check and parses the reply into a VersionCheckResponse.
 */
package com.weltato.sysabexGollerCepte.network.services.versioncheck;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface VersionCheckService {
    @GET("version/check")
    Call<VersionCheckResponse> askForceUpdate(@Query("version") String version,
                                              @Query("platform") String platform,
                                              @Query("appId") String appId);
}
