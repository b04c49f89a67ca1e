/*
 * Reads the common API reply envelope from a streaming JsonReader: status, warnings and errors
 * fill this object's fields, and the data member is given to a nested response object that parses
 * itself from the same reader.
 */
package com.sysabex.idpool.android.sdk.communication;

import android.util.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("FieldCanBeLocal")
public class ApiResponse<T extends ApiResponseData> implements JsonDeserializer {

    public T data;

    public List <String> errors = new ArrayList<>();

    public String status;

    public List <String> warnings = new ArrayList<>();

    public T getData() {
        return data;
    }

    public List<String> getErrors() {
        return errors;
    }

    public String getStatus() {
        return status;
    }

    public List<String> getWarnings() {
        return warnings;
    }

    public void setData(T data) {
        this.data = data;
    }

    /**
     * Walks the keys of one JSON object in whatever order they arrive; the reader must be
     * positioned at that object's start.
     */
    @Override
    public void deserializeJson(JsonReader reader) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("status")) {
                status = reader.nextString();
            }
            else if (name.equals("warnings")){
                reader.beginArray();
                while (reader.hasNext()) {
                    // Items are appended to the list created with the object, so reading twice
                    // into one instance keeps both sets.
                    warnings.add(reader.nextString());
                }
                reader.endArray();
            }
            else if (name.equals("errors")){
                reader.beginArray();
                while (reader.hasNext()) {
                    errors.add(reader.nextString());
                }
                reader.endArray();
            }
            else if (name.equals("data")) {
                // The payload is created as a RegisterInfoResponse and cast to T, and is attached
                // before parsing, so data is set even if its parsing throws.
                T responseData = (T) new RegisterInfoResponse();
                setData(responseData);
                responseData.deserializeJson(reader);
            }
            else {
                // Unknown keys are skipped with their whole value, nested or not, keeping the
                // reader on the next name.
                reader.skipValue();
            }
        }
        reader.endObject();

    }
}
