package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * The id-pool register endpoint. Collection "idpool" holds the accepted api keys
 * ({"apiKeys":["profile:platform"]}); registered entries are kept in collection "idpool-info".
 */
final class IdPoolRoutes {
    static void register(StubBackend backend) {
        backend.route("POST", "/api/register-info", request -> {
            String auth = request.header("Authorization");
            JsonObject idpool = (JsonObject) backend.get("idpool");
            if (auth == null || !auth.startsWith("id-pool-api-key ") || idpool == null
                    || !idpool.getAsJsonArray("apiKeys").contains(new JsonPrimitive(auth.substring(16)))) {
                return StubBackend.Response.status(401, "invalid api key");
            }
            JsonArray infoList = request.json().getAsJsonObject().getAsJsonArray("infoList");
            synchronized (backend) {
                JsonElement kept = backend.get("idpool-info");
                JsonArray all = kept == null ? new JsonArray() : kept.getAsJsonArray();
                all.addAll(infoList);
                backend.put("idpool-info", all);
            }
            JsonObject data = new JsonObject();
            data.addProperty("registeredInfoCount", infoList.size());
            data.add("invalidInfoList", new JsonArray());
            JsonObject reply = new JsonObject();
            reply.addProperty("status", "OK");
            reply.add("warnings", new JsonArray());
            reply.add("errors", new JsonArray());
            reply.add("data", data);
            return StubBackend.Response.json(reply);
        });
    }
}
