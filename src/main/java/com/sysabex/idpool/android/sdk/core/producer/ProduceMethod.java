package com.sysabex.idpool.android.sdk.core.producer;

/**
 * Producer produces an info configuration only when its value is ON_DEMAND.
 */
public enum ProduceMethod {
    /**
     * Do not produce at all
     */
    DO_NOT_PRODUCE,
    /**
     * Produce infos every time producer is run
     */
    ON_DEMAND
}
