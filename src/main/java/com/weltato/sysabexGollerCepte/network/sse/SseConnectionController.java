package com.weltato.sysabexGollerCepte.network.sse;

import com.weltato.sysabexGollerCepte.network.api.ServiceGenerator;
import com.weltato.sysabexGollerCepte.network.sse.oksse.RealServerSentEvent;
import com.weltato.sysabexGollerCepte.network.sse.oksse.ServerSentEvent;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Opens server-sent event streams with the API's HTTP client, without a read timeout.
 */
public final class SseConnectionController {
    private SseConnectionController() {
    }

    /** Starts the GET of url at once; events go to listener on OkHttp's thread. */
    public static RealServerSentEvent connectSse(String url, ServerSentEvent.Listener listener) {
        RealServerSentEvent sse = new RealServerSentEvent(new Request.Builder().url(url).build(), listener);
        OkHttpClient client = ServiceGenerator.httpClient().newBuilder().readTimeout(0, TimeUnit.MILLISECONDS).build();
        sse.connect(client);
        return sse;
    }
}
