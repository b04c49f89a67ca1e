package com.sysabex.idpool.android.sdk.communication;

import android.util.JsonReader;

import java.io.IOException;

/**
 * {@link JsonDeserializer} is responsible for filling the current object from its JSON representation.
 *
 */
public interface JsonDeserializer {

    /**
     * Reads this class's fields from the JSON.
     *
     * @param reader to read JSON
     */
    void deserializeJson(JsonReader reader) throws IOException;
}
