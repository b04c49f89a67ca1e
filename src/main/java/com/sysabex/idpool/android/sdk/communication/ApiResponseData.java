package com.sysabex.idpool.android.sdk.communication;

/**
 * Payload in the "data" key of an {@link ApiResponse}.
 */
public abstract class ApiResponseData implements JsonDeserializer {
}
