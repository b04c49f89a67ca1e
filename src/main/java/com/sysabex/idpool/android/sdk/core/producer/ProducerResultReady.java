package com.sysabex.idpool.android.sdk.core.producer;

public interface ProducerResultReady {
    /**
     * Receives the produced value; null when producing failed.
     */
    void OnProducerResultReady(String result);
}
