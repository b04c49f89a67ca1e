package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

/**
 * Stand-in for the app's version check, auth endpoints and event streams. Collections:
 * "versions" [{appId, platform, minVersion, latestVersion, updateMessage}], "logins"
 * [{login_token, username}] (what the login SDK hands over), "transfer_tokens" [{transfer_token,
 * username}] (used once), "tokens" (issued here) and "stream_events" [{path, id?, event?, data}]
 * (path below /stream/), sent when a stream opens, which then stays open.
 */
final class CoreRoutes {
    static void register(StubBackend b) {
        b.route("GET", "/version/check", r -> StubBackend.Response.json(versionCheck(b, r)));
        b.route("POST", "/auth/token", r -> issue(b, "api", null));
        b.route("POST", "/auth/login", r -> {
            JsonObject entry = take(b, "logins", "login_token", r.json().getAsJsonObject(), false);
            return entry == null ? fail(401, "Giriş başarısız") : issue(b, "user", entry.get("username").getAsString());
        });
        b.route("POST", "/auth/transfer-token", r -> {
            JsonObject entry = take(b, "transfer_tokens", "transfer_token", r.json().getAsJsonObject(), true);
            return entry == null ? fail(401, "Geçersiz token") : issue(b, "user", entry.get("username").getAsString());
        });
        b.route("POST", "/auth/logout", r -> {
            JsonObject token = new JsonObject();
            token.addProperty("token", String.valueOf(r.header("Authorization")));
            if (take(b, "tokens", "token", token, true) == null) return fail(401, "Oturum bulunamadı");
            JsonObject body = envelope(null, "0", "");
            body.addProperty("message", "");
            return StubBackend.Response.json(body);
        });
        for (String p : new String[]{"/stream/fixture-stream/matches-by-date/{date}",
                "/stream/fixture-stream/match-by-id/{id}", "/stream/comment-stream/entry/{type}/{id}/{team}"}) {
            b.route("GET", p, r -> StubBackend.Response.stream(events(b, r.path.substring("/stream/".length()))));
        }
    }

    /** FORCE_UPDATE below minVersion, SOFT_UPDATE below latestVersion, else NO_UPDATE. */
    private static JsonObject versionCheck(StubBackend b, StubBackend.Request r) {
        JsonObject out = new JsonObject();
        out.addProperty("mobileUpdateInformationType", "NO_UPDATE");
        for (JsonElement e : array(b, "versions")) {
            JsonObject v = e.getAsJsonObject();
            if (!v.get("appId").getAsString().equals(r.param("appId"))
                    || !v.get("platform").getAsString().equalsIgnoreCase(r.param("platform"))) continue;
            String version = r.param("version");
            String type = compare(version, v.get("minVersion").getAsString()) < 0 ? "FORCE_UPDATE"
                    : compare(version, v.get("latestVersion").getAsString()) < 0 ? "SOFT_UPDATE" : "NO_UPDATE";
            out.addProperty("mobileUpdateInformationType", type);
            if (!type.equals("NO_UPDATE")) out.add("updateMessage", v.get("updateMessage"));
        }
        return out;
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    /** New tokens, kept in "tokens" so logout can end them. */
    private static StubBackend.Response issue(StubBackend b, String type, String username) {
        JsonObject data = new JsonObject();
        data.addProperty("access_token", type + "-" + UUID.randomUUID());
        if (username != null) data.addProperty("refresh_token", "refresh-" + UUID.randomUUID());
        data.addProperty("username", username);
        JsonObject token = new JsonObject();
        token.add("token", data.get("access_token"));
        token.addProperty("type", type);
        token.addProperty("username", username);
        synchronized (b) {
            JsonArray tokens = array(b, "tokens");
            tokens.add(token);
            b.put("tokens", tokens);
        }
        return StubBackend.Response.json(envelope(data, "0", ""));
    }

    /** The entry of collection whose key equals the request's; removed from it if remove. */
    private static JsonObject take(StubBackend b, String collection, String key, JsonObject request, boolean remove) {
        if (!request.has(key)) return null;
        synchronized (b) {
            JsonArray entries = array(b, collection);
            for (int i = 0; i < entries.size(); i++) {
                JsonObject e = entries.get(i).getAsJsonObject();
                if (e.get(key).equals(request.get(key))) {
                    if (remove) {
                        entries.remove(i);
                        b.put(collection, entries);
                    }
                    return e;
                }
            }
        }
        return null;
    }

    private static String events(StubBackend b, String path) {
        StringBuilder sb = new StringBuilder();
        for (JsonElement e : array(b, "stream_events")) {
            JsonObject ev = e.getAsJsonObject();
            if (!ev.get("path").getAsString().equals(path)) continue;
            if (ev.has("id")) sb.append("id: ").append(ev.get("id").getAsString()).append('\n');
            if (ev.has("event")) sb.append("event: ").append(ev.get("event").getAsString()).append('\n');
            JsonElement data = ev.get("data");
            String text = data.isJsonPrimitive() ? data.getAsString() : data.toString();
            for (String line : text.split("\n", -1)) sb.append("data: ").append(line).append('\n');
            sb.append('\n');
        }
        return sb.toString();
    }

    private static JsonArray array(StubBackend b, String name) {
        JsonElement e = b.get(name);
        return e == null ? new JsonArray() : e.getAsJsonArray();
    }

    private static JsonObject envelope(JsonElement data, String code, String text) {
        JsonObject meta = new JsonObject();
        meta.addProperty("return_code", code);
        meta.addProperty("message_text", text);
        JsonObject body = new JsonObject();
        if (data != null) body.add("data", data);
        body.add("meta", meta);
        return body;
    }

    private static StubBackend.Response fail(int status, String text) {
        return new StubBackend.Response(status, "application/json; charset=utf-8", envelope(null, "ERR-" + status, text).toString());
    }
}
