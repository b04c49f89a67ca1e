package com.weltato.sysabexGollerCepte.network.services.pushnotification;

import com.weltato.sysabexGollerCepte.network.services.authentication.BaseResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

public interface PushNotificationService {

    /** The events a match or team notification can be registered for. */
    @GET("push/event-types")
    Call<BaseResponse<List<PushEventType>>> getPushEventTypes();
}
