/*
 * Implements a Server-Sent Events client over OkHttp. connect() builds a GET call with
 * event-stream headers and enqueues it. A successful response is read line by line by the inner
 * Reader on OkHttp's callback thread, and parsed events, comments and retry hints go to the
 * Listener. Request and read failures both pass through notifyFailure, which lets the listener
 * approve a retry, waits reconnectTime and enqueues again, or else reports onClosed and cancels.
 * The call, lastEventId and reconnectTime are shared with Reader, so a reconnect resends the last
 * seen id as Last-Event-Id.
 */
package com.weltato.sysabexGollerCepte.network.sse.oksse;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSource;

public class RealServerSentEvent implements ServerSentEvent {
    public Call call;
    public OkHttpClient client;
    public final Listener listener;
    public String lastEventId;
    public final Request originalRequest;
    /**
     * Starts at 3000 ms and is replaced by a server "retry" field when the listener accepts it.
     */
    public long reconnectTime = TimeUnit.SECONDS.toMillis(3);
    /**
     * Passed to the Okio source timeout, where 0 means reads never time out.
     */
    public long readTimeoutMillis = 0;
    public Reader sseReader;

    /**
     * Cancelling stops reading as well, because the loop in openSse checks isCanceled before each
     * line.
     */
    @Override
    public void close() {
        Call call = this.call;
        if (call != null && !call.isCanceled()) {
            this.call.cancel();
        }
    }

    @Override
    public Request request() {
        return this.originalRequest;
    }

    /**
     * Any method other than GET is rejected with IllegalArgumentException before anything is
     * stored.
     */
    public RealServerSentEvent(Request request, Listener listener) {
        if (!"GET".equals(request.method())) {
            throw new IllegalArgumentException("Request must be GET: " + request.method());
        }
        this.originalRequest = request;
        this.listener = listener;
    }

    /**
     * Applies to a reader that is already open and is also stored for the next one; for example,
     * setTimeout(30, SECONDS) stores 30000.
     */
    @Override
    public void setTimeout(long j, TimeUnit unit) {
        Reader reader = this.sseReader;
        if (reader != null) {
            reader.setTimeout(j, unit);
        }
        this.readTimeoutMillis = unit.toMillis(j);
    }

    /**
     * Must be called before close or retry can do anything, since they act on the call created
     * here. A null client makes prepareCall throw AssertionError.
     */
    public void connect(OkHttpClient client) {
        this.client = client;
        prepareCall(this.originalRequest);
        enqueue();
    }

    private void prepareCall(Request request) {
        if (this.client != null) {
            Request.Builder newBuilder = request.newBuilder();
            // A blank Accept-Encoding header stops OkHttp from adding gzip and decompressing on
            // its own. Request.Builder.header returns the same builder, so every header lands in
            // newBuilder.
            Request.Builder header = newBuilder.header("Accept-Encoding", "").header("Accept", "text/event-stream");
            Request.Builder header2 = header.header("Cache-Control", "no-cache");
            String str2 = this.lastEventId;
            if (str2 != null) {
                header2.header("Last-Event-Id", str2);
            }
            // Replaces the stored call, so a later close() cancels this newest one.
            this.call = this.client.newCall(newBuilder.build());
            return;
        }
        throw new AssertionError("Client is null");
    }

    private void enqueue() {
        // Enqueued through the Firebase Performance wrapper so the request is traced.
        FirebasePerfOkHttpClient.enqueue(this.call, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                RealServerSentEvent.this.notifyFailure(e, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // openSse blocks this callback thread for as long as the stream lasts. For a
                // non-2xx response the failure is reported first and the response is then closed
                // in finally, even if the listener throws.
                if (response.isSuccessful()) {
                    RealServerSentEvent.this.openSse(response);
                } else {
                    try {
                        RealServerSentEvent.this.notifyFailure(new IOException(response.message()), response);
                    } finally {
                        response.close();
                    }
                }
            }
        });
    }

    /**
     * onOpen runs only after the reader exists and has its timeout. The loop ends when the call is
     * gone or cancelled, or when read() returns false after it has handled an error; the body is
     * closed in every case.
     */
    private void openSse(Response response) {
        ResponseBody body = response.body();
        try {
            Reader reader = new Reader(body.source());
            this.sseReader = reader;
            reader.setTimeout(this.readTimeoutMillis, TimeUnit.MILLISECONDS);
            this.listener.onOpen(this, response);
            while (true) {
                Call call = this.call;
                if (call == null || call.isCanceled() || !this.sseReader.read()) {
                    break;
                }
            }
        } finally {
            body.close();
        }
    }

    /**
     * When no retry is started, the listener gets onClosed before the call is cancelled.
     */
    private void notifyFailure(Throwable th, Response response) {
        if (!retry(th, response)) {
            this.listener.onClosed(this);
            close();
        }
    }

    /**
     * Retries only if the thread is not interrupted, the call is not cancelled and onRetryError
     * agrees. onPreRetry may supply a different request, and null stops retrying. The new call is
     * prepared before sleeping, so a close() during the sleep cancels it and the check after the
     * sleep sees that.
     */
    private boolean retry(Throwable th, Response response) {
        if (Thread.currentThread().isInterrupted() || this.call.isCanceled() || !this.listener.onRetryError(this, th, response)) {
            return false;
        }
        Request onPreRetry = this.listener.onPreRetry(this, this.originalRequest);
        if (onPreRetry == null) {
            return false;
        }
        prepareCall(onPreRetry);
        try {
            Thread.sleep(this.reconnectTime);
            if (!Thread.currentThread().isInterrupted() && !this.call.isCanceled()) {
                enqueue();
                return true;
            }
            return false;
        } catch (InterruptedException unused) {
            return false;
        }
    }

    public class Reader {
        public static final char COLON_DIVIDER = ':';
        public static final String DATA = "data";
        public static final String DEFAULT_EVENT = "message";
        public static final String EMPTY_STRING = "";
        public static final String EVENT = "event";
        public static final String ID = "id";
        public static final String RETRY = "retry";
        public static final String UTF8_BOM = "\uFEFF";
        public StringBuilder data;
        public String eventName;
        public final BufferedSource source;
        public final Pattern DIGITS_ONLY = Pattern.compile("^[\\d]+$");

        /**
         * Empty data dispatches nothing and leaves eventName as it is. One trailing newline is
         * removed, so lines "data: a" and "data: b" give "a\nb". The event is delivered with the
         * current lastEventId and the name resets to "message".
         */
        private void dispatchEvent() {
            if (this.data.length() == 0) {
                return;
            }
            String sb = this.data.toString();
            if (sb.endsWith("\n")) {
                sb = sb.substring(0, sb.length() - 1);
            }
            RealServerSentEvent.this.listener.onMessage(RealServerSentEvent.this, RealServerSentEvent.this.lastEventId, this.eventName, sb);
            this.data.setLength(0);
            this.eventName = "message";
        }

        /**
         * The id is stored at once rather than at dispatch. A retry value must be all digits; for
         * example, "retry: 5000" sets reconnectTime to 5000 only if onRetryTime returns true.
         * Unknown fields are ignored.
         */
        private void processField(String str, String str2) {
            if ("data".equals(str)) {
                this.data.append(str2).append('\n');
            } else if ("id".equals(str)) {
                RealServerSentEvent.this.lastEventId = str2;
            } else if ("event".equals(str)) {
                this.eventName = str2;
            } else if ("retry".equals(str) && this.DIGITS_ONLY.matcher(str2).matches()) {
                long parseLong = Long.parseLong(str2);
                if (RealServerSentEvent.this.listener.onRetryTime(RealServerSentEvent.this, parseLong)) {
                    RealServerSentEvent.this.reconnectTime = parseLong;
                }
            }
        }

        /**
         * A null or empty line ends an event. A leading colon marks a comment, which is trimmed.
         * Otherwise the line splits at the first colon and drops one following space: "data: hi"
         * gives "hi", "data:" and a bare "data" give "", and "id:  x" keeps " x".
         */
        private void processLine(String str) {
            if (str != null && !str.isEmpty()) {
                int indexOf = str.indexOf(':');
                if (indexOf == 0) {
                    RealServerSentEvent.this.listener.onComment(RealServerSentEvent.this, str.substring(1).trim());
                    return;
                } else if (indexOf != -1) {
                    String substring = str.substring(0, indexOf);
                    int i = indexOf + 1;
                    processField(substring, i < str.length() ? str.substring(str.charAt(i) == ' ' ? i + 1 : i) : "");
                    return;
                } else {
                    processField(str, "");
                    return;
                }
            }
            dispatchEvent();
        }

        public void setTimeout(long j, TimeUnit timeUnit) {
            BufferedSource bufferedSource = this.source;
            if (bufferedSource != null) {
                bufferedSource.timeout().timeout(j, timeUnit);
            }
        }

        /**
         * readUtf8LineStrict throws EOFException, which is an IOException, at end of stream, so a
         * closed stream goes through notifyFailure and may reconnect just like an error.
         */
        public boolean read() {
            try {
                processLine(this.source.readUtf8LineStrict());
                return true;
            } catch (IOException e) {
                RealServerSentEvent.this.notifyFailure(e, null);
                return false;
            }
        }

        public Reader(BufferedSource bufferedSource) {
            this.data = new StringBuilder();
            this.eventName = "message";
            this.source = bufferedSource;
        }
    }
}
