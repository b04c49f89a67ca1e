package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Stand-in routes of the ad SDK (com.evvinix.sspandroidsdk): the session-token host and the ad
 * server's displayAd.
 */
final class AdRoutes {
    static void register(StubBackend backend) {
        // Session-token request: the device's token is kept in the collection "sessions"
        // (device_id -> token).
        backend.route("GET", "/", r -> {
            String token = r.param("token"), device = r.param("device_id");
            if (token == null || token.isEmpty() || device == null || device.isEmpty()) {
                return StubBackend.Response.status(400, "token and device_id are required");
            }
            synchronized (backend) {
                JsonElement sessions = backend.get("sessions");
                JsonObject kept = sessions == null ? new JsonObject() : sessions.getAsJsonObject();
                kept.addProperty(device, token);
                backend.put("sessions", kept);
            }
            return StubBackend.Response.status(200, null);
        });
        // The HTML of the asked ad unit from the collection "ads" (adUnitId -> html), as AdResponse.
        // An unknown unit gets 204: an empty body, which the SDK reports as no ad received.
        backend.route("GET", "/server/displayAd", r -> {
            JsonElement ads = backend.get("ads");
            String unit = r.param("adUnitId");
            JsonElement html = ads == null || unit == null ? null : ads.getAsJsonObject().get(unit);
            if (html == null) return StubBackend.Response.status(204, null);
            JsonObject ad = new JsonObject();
            ad.addProperty("sspResult", "SUCCESS");
            ad.add("ad", html);
            return StubBackend.Response.json(ad);
        });
    }
}
