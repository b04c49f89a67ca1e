/*
 * Holds one collected value together with its type, generated code and creation time, and converts
 * it to and from a JSON object through the communication layer's serializer interfaces. Dates
 * cross JSON as text produced by Util.formatDate and read back with Util.parseDate, while the
 * database stores them as epoch milliseconds.
 */
package com.sysabex.idpool.android.sdk.core.info;

import android.util.JsonReader;
import android.util.JsonWriter;

import com.sysabex.idpool.android.sdk.communication.JsonDeserializer;
import com.sysabex.idpool.android.sdk.communication.JsonSerializer;
import com.sysabex.idpool.android.sdk.core.Util;

import java.io.IOException;
import java.util.Date;

public class Info implements JsonSerializer, JsonDeserializer {

    public String infoCode;
    public InfoType infoType;
    public String info;
    public Date infoCreateDate;
    public InfoStatus infoStatus;

    public Info() { }

    @Override
    public void serializeJson(JsonWriter writer) throws IOException {

        // Writes only code, type, value and create date; infoStatus is left out, and infoType must
        // be non-null because name() is called on it.
        writer
                .beginObject()
                    .name("infoCode").value(infoCode)
                    .name("infoType").value(infoType.name())
                    .name("info").value(info)
                    .name("infoCreateDate").value(Util.formatDate(infoCreateDate))
                .endObject();

    }

    @Override
    public void deserializeJson(JsonReader reader) throws IOException {

        reader.beginObject();

        while (reader.hasNext()) {

            String keyName = reader.nextName();

            if (keyName.equals("infoCode")) {
                this.infoCode = reader.nextString();
            } else if (keyName.equals("infoType")) {
                // Uses valueOf, so an unknown type name throws IllegalArgumentException here,
                // unlike InfoType.parseInfoType, which returns null.
                this.infoType = InfoType.valueOf(reader.nextString());
            } else if (keyName.equals("info")) {
                this.info = reader.nextString();
            } else if (keyName.equals("infoCreateDate")) {
                this.infoCreateDate = Util.parseDate(reader.nextString());
            } else {
                // Skipping unknown keys keeps the reader positioned on the next name, so extra
                // fields in the incoming object are tolerated.
                reader.skipValue();
            }

        }

        reader.endObject();

    }

    public String getInfo() {
        return info;
    }

    public String getInfoCode() {
        return infoCode;
    }

    public Date getInfoCreateDate() {
        return infoCreateDate;
    }

    public InfoType getInfoType() {
        return infoType;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setInfoCode(String infoCode) {
        this.infoCode = infoCode;
    }

    public void setInfoCreateDate(Date infoCreateDate) {
        this.infoCreateDate = infoCreateDate;
    }

    public void setInfoType(InfoType infoType) {
        this.infoType = infoType;
    }

    @Override
    public String toString() {
        // Requires a non-null infoType.
        return infoType.name() + "->" + info;
    }

}
