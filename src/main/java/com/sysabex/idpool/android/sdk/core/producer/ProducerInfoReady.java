/*
 * Callback through which a finished Info is handed to whoever waits for it.
 */
package com.sysabex.idpool.android.sdk.core.producer;

import com.sysabex.idpool.android.sdk.core.info.Info;

public interface ProducerInfoReady {
    void OnProducerInfoReady(Info info);
}
