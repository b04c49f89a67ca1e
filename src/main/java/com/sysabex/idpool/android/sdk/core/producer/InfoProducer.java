package com.sysabex.idpool.android.sdk.core.producer;

/**
 * Produces the value of one info type and hands it to the callback, at once or later.
 */
public interface InfoProducer {
    void produce(ProducerResultReady callback);
}
