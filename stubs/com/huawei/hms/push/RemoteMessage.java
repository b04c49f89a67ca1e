/*
 * Stand-in for HMS Push Kit's message (com.huawei.hms.push.RemoteMessage), not served by Maven:
 * the data as a JSON string and as a map, and the sender.
 */
package com.huawei.hms.push;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data = new HashMap<>();

    public String getData() {
        return new org.json.JSONObject(data).toString();
    }

    public Map<String, String> getDataOfMap() {
        return data;
    }

    public String getFrom() {
        return null;
    }
}
