package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in routes of com.sysabex.utils.UserDataHelper's calls (the user config itself is
 * FunRoutes'): the app's static texts (collection "staticTexts": type -> text), the PTA targeting
 * values per advertising id (collection "pta": deviceId -> {key: value}, "default" for unknown
 * ids; the ids asked for are kept in "ptaDevices") and the log upload (kept in "logUploads" as
 * {name, size}).
 */
final class UtilsRoutes {
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    static void register(StubBackend b) {
        b.route("GET", "/common/get-sttc-text/{type}", r -> {
            JsonElement texts = b.get("staticTexts");
            JsonElement text = texts == null ? null : texts.getAsJsonObject().get(r.param("type"));
            if (text == null) return StubBackend.Response.status(404, "no text: " + r.param("type"));
            JsonObject o = new JsonObject();
            o.add("content", text);
            return StubBackend.Response.json(o);
        });
        b.route("POST", "/pta/list", r -> {
            JsonElement id = r.json().getAsJsonObject().get("deviceId");
            String device = id == null || id.isJsonNull() ? "" : id.getAsString();
            JsonElement all = b.get("pta");
            JsonObject pta = all == null ? new JsonObject() : all.getAsJsonObject();
            JsonElement data = pta.has(device) ? pta.get(device) : pta.get("default");
            add(b, "ptaDevices", new JsonPrimitive(device));
            JsonObject meta = new JsonObject();
            meta.addProperty("return_code", "0");
            meta.addProperty("message", "OK");
            meta.addProperty("message_text", "");
            JsonObject o = new JsonObject();
            o.add("meta", meta);
            o.add("data", data == null ? new JsonObject() : data);
            return StubBackend.Response.json(o);
        });
        b.route("POST", "/file/log/upload", r -> {
            Matcher m = FILE_NAME.matcher(r.body);
            if (!m.find()) return StubBackend.Response.status(400, "no file part");
            JsonObject upload = new JsonObject();
            upload.addProperty("name", m.group(1));
            upload.addProperty("size", r.body.length());
            add(b, "logUploads", upload);
            return StubBackend.Response.json(upload);
        });
    }

    private static void add(StubBackend b, String collection, JsonElement value) {
        synchronized (b) {
            JsonElement all = b.get(collection);
            JsonArray list = all == null ? new JsonArray() : all.getAsJsonArray();
            list.add(value);
            b.put(collection, list);
        }
    }
}
