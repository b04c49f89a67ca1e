package com.sysabex.idpool.android.sdk.core.info;

/**
 * Kept in Info.infoStatus. DbManager does not write or read it, and the JSON form does not include
 * it.
 */
public enum InfoStatus {

    /** Info is ready for submit. */
    READY,

    /** Info is submitted. */
    SUBMITTED,

    /** Info is rejected. */
    REJECTED

}
