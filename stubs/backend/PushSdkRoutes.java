package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.function.BiConsumer;

/**
 * The push SDK's (com.obsalio) server. Collection "obsalio" holds the accepted api keys
 * ({"apiKeys":["key"]}, header X-Obsalio-Api-Key). Each device (header X-Obsalio-Device) is kept in
 * collection "obsalio-devices" under its id: token, provider, user, permission.<type>; events go to
 * "obsalio-events" with their device.
 */
final class PushSdkRoutes {
    static void register(StubBackend backend) {
        backend.route("POST", "/device/token", request -> device(backend, request, (d, body) -> {
            d.add("token", body.get("token"));
            d.add("provider", body.get("provider"));
        }));
        backend.route("POST", "/device/permission", request -> device(backend, request,
                (d, body) -> d.add("permission." + body.get("permission").getAsInt(), body.get("granted"))));
        backend.route("POST", "/user/update", request -> device(backend, request, (d, body) -> d.add("user", body.get("user"))));
        backend.route("POST", "/event/send", request -> device(backend, request, (d, body) -> {
            JsonElement kept = backend.get("obsalio-events");
            JsonArray events = kept == null ? new JsonArray() : kept.getAsJsonArray();
            body.addProperty("device", request.header("X-Obsalio-Device"));
            events.add(body);
            backend.put("obsalio-events", events);
        }));
    }

    /** Checks key and device, applies the change to the device's record and answers that record. */
    private static StubBackend.Response device(StubBackend backend, StubBackend.Request request,
                                               BiConsumer<JsonObject, JsonObject> change) {
        JsonObject keys = (JsonObject) backend.get("obsalio");
        String key = request.header("X-Obsalio-Api-Key");
        if (keys == null || key == null || !keys.getAsJsonArray("apiKeys").contains(new JsonPrimitive(key))) {
            return StubBackend.Response.status(401, "invalid api key");
        }
        String id = request.header("X-Obsalio-Device");
        if (id == null || id.isEmpty()) return StubBackend.Response.status(400, "no device");
        synchronized (backend) {
            JsonElement kept = backend.get("obsalio-devices");
            JsonObject devices = kept == null ? new JsonObject() : kept.getAsJsonObject();
            JsonObject record = devices.has(id) ? devices.getAsJsonObject(id) : new JsonObject();
            change.accept(record, request.json().getAsJsonObject());
            devices.add(id, record);
            backend.put("obsalio-devices", devices);
            return StubBackend.Response.json(record);
        }
    }
}
