/*
 * Parses the data object of a register-info reply: the count of accepted items and an array of
 * rejected items, each read as an Info by its own deserializeJson on the shared reader.
 */
package com.sysabex.idpool.android.sdk.communication;

import android.util.JsonReader;

import com.sysabex.idpool.android.sdk.core.info.Info;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RegisterInfoResponse extends ApiResponseData {

    public int registeredInfoCount;

    public List <Info> invalidInfoList = new ArrayList<>();

    public List <Info> getInvalidInfoList() {
        return invalidInfoList;
    }

    public int getRegisteredInfoCount() {
        return registeredInfoCount;
    }

    @Override
    public void deserializeJson(JsonReader reader) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("registeredInfoCount")) {
                // nextInt throws if the JSON value cannot be read as an int.
                registeredInfoCount = reader.nextInt();
            } else if (name.equals("invalidInfoList")) {
                reader.beginArray();
                while (reader.hasNext()) {
                    // A fresh Info per element; each must consume exactly one array element so the
                    // hasNext loop stays aligned.
                    Info invalidInfo = new Info();
                    invalidInfo.deserializeJson(reader);
                    invalidInfoList.add(invalidInfo);
                }
                reader.endArray();

            } else {
                reader.skipValue();
            }

        }
        reader.endObject();
    }
}
