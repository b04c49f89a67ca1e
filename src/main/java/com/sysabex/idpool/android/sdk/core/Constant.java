package com.sysabex.idpool.android.sdk.core;

import java.util.Date;

/**
 * Keep all of your constants in one file, so you won't mess up with them!
 */
public class Constant {

    public static final String AUTHORIZATION_HEADER = "id-pool-api-key";

    public static final String ENDPOINT_API_REGISTER_INFO = "/api/register-info";

    public static final String LOG_TAG = "id-pool-android-sdk";

    /**
     * The literal text "null", used by the Util nullSafe helpers in place of a missing value.
     */
    public static final String NULL = "null";

    /**
     * The Date at Long.MIN_VALUE milliseconds, the earliest a Date can hold. Util#nullSafeDate
     * substitutes it for null, so a missing date sorts before any real one.
     */
    public static final Date MIN_DATE = new Date(Long.MIN_VALUE);

    public static final int SUBMIT_CONNECT_TIMEOUT = 10000;

    public static final int SUBMIT_READ_TIMEOUT = 10000;

}
