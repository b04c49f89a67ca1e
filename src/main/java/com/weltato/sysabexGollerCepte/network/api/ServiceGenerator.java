package com.weltato.sysabexGollerCepte.network.api;

import android.os.Handler;
import android.os.Looper;

import com.weltato.sysabexGollerCepte.network.AuthenticationManager;
import com.weltato.sysabexGollerCepte.utils.Constants;
import com.weltato.sysabexGollerCepte.utils.Validate;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit services of the app's API at Constants.BASE_URL. Every request carries the session's
 * token in "Authorization" (the user token once logged in, else the app's API token), when there
 * is one.
 */
public final class ServiceGenerator {
    private static OkHttpClient client;
    private static Retrofit retrofit;

    private ServiceGenerator() {
    }

    public static synchronized OkHttpClient httpClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(chain -> {
                        String token = AuthenticationManager.getInstance().getSession().getAuthToken();
                        Request request = chain.request();
                        if (!Validate.isNullOrEmpty(token)) {
                            request = request.newBuilder().header("Authorization", token).build();
                        }
                        return chain.proceed(request);
                    })
                    .build();
        }
        return client;
    }

    public static <S> S createService(Class<S> serviceClass) {
        return retrofit().create(serviceClass);
    }

    /** Rebuilt when the base URL has changed since the last call. */
    private static synchronized Retrofit retrofit() {
        String baseUrl = Constants.getBASE_URL();
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(httpClient())
                    // Retrofit finds no Android platform off a device (Robolectric), so callbacks
                    // are posted to the main thread here, as they are on a device.
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
