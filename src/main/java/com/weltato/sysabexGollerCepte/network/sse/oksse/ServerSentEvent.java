package com.weltato.sysabexGollerCepte.network.sse.oksse;

import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okhttp3.Response;

/**
 * A server-sent event stream (text/event-stream) and the listener it reports to.
 */
public interface ServerSentEvent {

    Request request();

    /** The read timeout of the open stream; 0 waits forever. */
    void setTimeout(long timeout, TimeUnit unit);

    void close();

    interface Listener {
        void onOpen(ServerSentEvent sse, Response response);

        void onMessage(ServerSentEvent sse, String id, String event, String message);

        void onComment(ServerSentEvent sse, String comment);

        /** True accepts the server's "retry" value as the new reconnect delay. */
        boolean onRetryTime(ServerSentEvent sse, long milliseconds);

        /** True reconnects after a failure; response is null for network errors. */
        boolean onRetryError(ServerSentEvent sse, Throwable throwable, Response response);

        void onClosed(ServerSentEvent sse);

        /** The request to reconnect with, or null to give up. */
        Request onPreRetry(ServerSentEvent sse, Request originalRequest);
    }
}
