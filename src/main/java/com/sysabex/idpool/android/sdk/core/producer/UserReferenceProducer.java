package com.sysabex.idpool.android.sdk.core.producer;

import com.sysabex.idpool.android.sdk.IdPool;

/**
 * Produces the user reference stored through IdPool#data(), reporting back at once.
 */
public class UserReferenceProducer implements InfoProducer {

    @Override
    public void produce(ProducerResultReady callback) {
        callback.OnProducerResultReady(IdPool.get().data().getUserReference());
    }
}
