package com.sysabex.idpool.android.sdk;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.sysabex.idpool.android.sdk.core.configuration.Configuration;
import com.sysabex.idpool.android.sdk.core.configuration.Data;
import com.sysabex.idpool.android.sdk.core.configuration.Metadata;
import com.sysabex.idpool.android.sdk.core.producer.Producer;
import com.sysabex.idpool.android.sdk.core.submitter.Submitter;

/**
 * ID Pool is an SDK to gather information about the device / application / user / etc. of an application
 */
public final class IdPool {

    /**
     * The instance is created when Holder is first initialised, which the JVM does once and
     * without races, so every caller shares one IdPool.
     */
    public static final class Holder {
        public static final IdPool INSTANCE = new IdPool();
    }

    private IdPool() {
    }

    public static Context context() {
        // The context stays null until IdPool#get(Context) has been called at least once.
        if (Holder.INSTANCE.getContext() == null) {
            IdPoolLog.e("Context is null, cannot provide context. Call IdPool#get(Context) at least once.");
            return null;
        }
        return Holder.INSTANCE.getContext();
    }

    public static IdPool get() {
        // This returns null before the first get(Context) call, so anything that dereferences
        // IdPool.get() fails until then.
        if (Holder.INSTANCE.getContext() == null) {
            Log.e(LOG_TAG, "Your first call must include a Context. The context is null at the moment.");
            return null;
        }
        return Holder.INSTANCE;
    }

    /**
     * Every call replaces the stored context, so the most recent context passed in is the one
     * used.
     */
    public static IdPool get(Context context) {
        Holder.INSTANCE.setContext(context);
        return Holder.INSTANCE;
    }

    public static final int LOG_LEVEL_ERROR = 0;
    public static final int LOG_LEVEL_OFF = -1;

    public static final int LOG_LEVEL_WARNING = 1;

    public static final int LOG_LEVEL_INFO = 2;

    public static final int LOG_LEVEL_DEBUG = 3;

    public static final int LOG_LEVEL_VERBOSE = 4;

    public static final String LOG_TAG = "id-pool-android-sdk";

    /**
     * Defaults to INFO, so error, warning and info messages pass the level check until setLogLevel
     * changes it.
     */
    public int logLevel = LOG_LEVEL_INFO;

    public Context context;

    public Configuration configuration = new Configuration();

    public Data data = new Data();

    public Metadata metadata = new Metadata();

    public final Configuration configure() {
        return configuration;
    }

    public final Data data() {
        return data;
    }

    public final int getLogLevel() {
        return logLevel;
    }

    public final Metadata metadata() {
        return metadata;
    }

    private Context getContext() {
        return context;
    }

    /**
     * Produce ID info. (i.e. generate!)
     * <p>
     * Do not wait for callback of this method. It will run asynchronously.
     *
     * @param callback will be called by the producer after the "produce" process completes.
     */
    public final void produce(final Runnable callback) {
        try {
            // A no-argument Handler posts to the calling thread's Looper. If creating it or
            // posting fails, the error is logged and the callback does not run.
            new Handler().
                    post(new Producer(configuration, callback));
        } catch (Exception e) {
            IdPoolLog.e("Error on method IdPool#produce.",
                    e.getMessage());
        }
    }

    /**
     * Produce and submit.
     * <p>
     * This is a shortcut method.
     * It only calls {@link #produce(Runnable)} and {@link #submit(Runnable)} methods in order.
     * Do not wait for callback of this method. It will run asynchronously.
     *
     * @param callback will be called by the submitter after the "submit" process completes.
     */
    public final void produceAndSubmit(final Runnable callback) {
        try {
            // submit is posted only from inside the producer's callback, so submitting never
            // starts before producing has finished.
            produce(new Runnable() {
                @Override
                public void run() {
                    submit(callback);
                }
            });
        } catch (Exception e) {
            IdPoolLog.e("Error on method IdPool#produceAndSubmit.", e.getMessage());
        }
    }

    private void setContext(Context context) {
        this.context = context;
    }

    public final void setLogLevel(int logLevel) {
        // Valid levels are LOG_LEVEL_OFF (-1) to LOG_LEVEL_VERBOSE (4). Any other value, such as
        // 7, turns logging off.
        if (logLevel < LOG_LEVEL_OFF || logLevel > LOG_LEVEL_VERBOSE) {
            Log.w(LOG_TAG, "Invalid log level provided, switching to LOG_LEVEL_OFF");
            this.logLevel = LOG_LEVEL_OFF;
        } else {
            this.logLevel = logLevel;
        }
    }

    /**
     * Submit the ID info.
     * <p>
     * Do not wait for callback of this method. It will run asynchronously.
     *
     * @param callback will be called by the submitter after the "submit" process completes.
     */
    public final void submit(final Runnable callback) {
        try {
            new Handler().
                    post(new Submitter(configuration, callback));
        } catch (Exception e) {
            IdPoolLog.e("Error on method IdPool#submit.",
                    e.getMessage());
        }
    }

    /**
     * Produce and submit
     * <p>
     * This is a shortcut method.
     * It only calls {@link #produce(Runnable)} and {@link #submit(Runnable)} methods in order
     * without any callback.
     * Do not wait for callback of this method. It will run asynchronously.
     */
    public final void produceAndSubmit() {
        // The producer and submitter both receive null as their callback.
        produceAndSubmit(null);
    }
}
