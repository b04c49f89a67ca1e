package com.sysabex.idpool.android.sdk.communication;

import android.util.JsonWriter;

import java.io.IOException;

/**
 * {@link JsonSerializer} is responsible for creating a JSON representation of the current object.
 *
 */
public interface JsonSerializer {

    /**
     * Creates the JSON representation of this class.
     *
     * @param writer to create JSON
     */
    void serializeJson(JsonWriter writer) throws IOException;
}
