package com.sysabex.idpool.android.sdk.core.submitter;

/**
 * Submitter sends an info only when its configuration's value is ON_DEMAND.
 */
public enum SubmitMethod {
    /**
     * Do not submit
     */
    DO_NOT_SUBMIT,
    /**
     * Submit the value
     */
    ON_DEMAND
}
