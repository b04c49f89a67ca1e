package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Iterator;
import java.util.Random;

/**
 * Stand-in routes of the fun area and of push: the "100 MB per goal" game (claims, matches open
 * for play, plays, earned MB claims, extra rights), the SMS codes that confirm a paid play or an
 * extra-rights purchase, friend invitations, the user config, push event types, the advertisement
 * key/values, and the push server's tags and inbox per device.
 *
 * Per-user collections are objects keyed by the username of the request's token ("guest" without a
 * user token); per device ones by the device id in the path. A user or device seen for the first
 * time starts from a copy of the collection's "default" entry. Per user: funClaims, funPlayedMatches,
 * funConfirmations (the codes sent), funInvitations, funSmsText, userConfig; per device:
 * obsalioTags, obsalioInbox; shared: funMatches, funExtraClaims (packages with their "count" of
 * rights), funConfirmationTexts, funInviteFriendInfo, funStoreDownloads, pushEventTypes,
 * advertisementData.
 */
final class FunRoutes {

    private static final Random RANDOM = new Random();

    static void register(StubBackend b) {
        b.route("GET", "/entertainment/user-claims", r -> json(userClaims(b, user(b, r))));
        b.route("GET", "/entertainment/played-matches", r -> {
            JsonObject o = new JsonObject();
            o.add("playedEachGoal100MbList", mine(b, "funPlayedMatches", user(b, r), new JsonArray()));
            return json(o);
        });
        b.route("GET", "/entertainment/extra-claims", r -> json(b.get("funExtraClaims")));
        b.route("GET", "/entertainment/matches", r -> json(openMatches(b, user(b, r))));
        b.route("POST", "/entertainment/play", r -> {
            JsonObject q = r.json().getAsJsonObject();
            synchronized (b) {
                JsonObject claims = mine(b, "funClaims", user(b, r), new JsonObject()).getAsJsonObject();
                JsonObject rights = remaining(claims, "userClaims") > 0 ? claims.getAsJsonObject("userClaims")
                        : remaining(claims, "userExtraClaims") > 0 ? claims.getAsJsonObject("userExtraClaims") : null;
                if (rights == null) return json(status(false, "Hakkınız kalmamıştır."));
                JsonObject answer = play(b, user(b, r), str(q, "matchId"), str(q, "roundHashKey"));
                if (answer.get("status").getAsBoolean())
                    rights.addProperty("weekPlayedCount", intOf(rights, "weekPlayedCount") + 1);
                return json(answer);
            }
        });
        b.route("POST", "/entertainment/claim", r -> {
            int id = r.json().getAsJsonObject().get("playedGameId").getAsInt();
            synchronized (b) {
                for (JsonElement e : mine(b, "funPlayedMatches", user(b, r), new JsonArray()).getAsJsonArray()) {
                    JsonObject played = e.getAsJsonObject();
                    if (played.get("playedGameId").getAsInt() != id) continue;
                    if (played.has("claimed") && played.get("claimed").getAsBoolean())
                        return json(message("Bu maçın MB'si daha önce tanımlandı."));
                    played.addProperty("claimed", true);
                    return json(message(intOf(played, "earnedMb") + " MB hattınıza tanımlandı."));
                }
            }
            return json(message("Oynanan maç bulunamadı."));
        });
        b.route("POST", "/entertainment/play/confirmation", r -> {
            JsonObject q = r.json().getAsJsonObject();
            if (findOpen(b, user(b, r), str(q, "matchId"), str(q, "roundHashKey")) == null)
                return StubBackend.Response.status(404, "Maç oynamaya açık değil.");
            return json(sendCode(b, user(b, r), "play", q));
        });
        b.route("POST", "/entertainment/play/confirm", r -> {
            synchronized (b) {
                JsonObject pending = takeCode(b, user(b, r), "play", r.json().getAsJsonObject().get("code").getAsInt());
                if (pending == null) return json(status(false, "Doğrulama kodu hatalı ya da süresi dolmuş."));
                return json(play(b, user(b, r), str(pending, "matchId"), str(pending, "roundHashKey")));
            }
        });
        b.route("POST", "/entertainment/extra-claims/confirmation", r -> {
            JsonObject q = r.json().getAsJsonObject();
            if (extraPackage(b, str(q, "packageId")) == null)
                return StubBackend.Response.status(404, "Paket bulunamadı.");
            return json(sendCode(b, user(b, r), "extra", q));
        });
        b.route("POST", "/entertainment/extra-claims/confirm", r -> {
            synchronized (b) {
                JsonObject pending = takeCode(b, user(b, r), "extra", r.json().getAsJsonObject().get("code").getAsInt());
                if (pending == null) return json(status(false, "Doğrulama kodu hatalı ya da süresi dolmuş."));
                JsonObject claims = mine(b, "funClaims", user(b, r), new JsonObject()).getAsJsonObject();
                if (!claims.has("userExtraClaims")) claims.add("userExtraClaims", new JsonObject());
                JsonObject extra = claims.getAsJsonObject("userExtraClaims");
                extra.addProperty("packagePlayableCount", intOf(extra, "packagePlayableCount")
                        + intOf(extraPackage(b, str(pending, "packageId")), "count"));
                if (!extra.has("weekPlayedCount")) extra.addProperty("weekPlayedCount", 0);
                return json(status(true, "Ek hakkınız tanımlandı."));
            }
        });

        b.route("GET", "/entertainment/invite-friend/info", r -> {
            JsonObject answer = ok(b.get("funInviteFriendInfo"));
            if (answer.get("data").isJsonNull()) {
                answer.getAsJsonObject("meta").addProperty("return_code", "1");
                answer.getAsJsonObject("meta").addProperty("message_text", "Davet bilgisi bulunamadı.");
            }
            return json(answer);
        });
        b.route("GET", "/entertainment/invite-friend/store-downloads", r -> json(ok(b.get("funStoreDownloads"))));
        b.route("GET", "/entertainment/invite-friend/sms-text", r -> {
            JsonObject o = new JsonObject();
            o.add("smsText", mine(b, "funSmsText", user(b, r), new JsonPrimitive("")));
            return json(ok(o));
        });
        b.route("POST", "/entertainment/invite-friend/invite", r -> {
            JsonObject q = r.json().getAsJsonObject();
            JsonObject answer = new JsonObject();
            synchronized (b) {
                JsonArray sent = mine(b, "funInvitations", user(b, r), new JsonArray()).getAsJsonArray();
                for (JsonElement no : q.getAsJsonArray("msisdnList")) {
                    for (JsonElement e : sent) {
                        if (e.getAsJsonObject().getAsJsonArray("msisdnList").contains(no)) {
                            answer.addProperty("result", false);
                            answer.addProperty("message", no.getAsString() + " daha önce davet edildi.");
                            return json(ok(answer));
                        }
                    }
                }
                sent.add(q);
            }
            answer.addProperty("result", true);
            return json(ok(answer));
        });

        b.route("GET", "/entertainment/advertisement", r -> {
            JsonElement data = b.get("advertisementData");
            return json(data == null ? new JsonArray() : data);
        });
        b.route("GET", "/user-config", r -> json(mine(b, "userConfig", user(b, r), new JsonObject())));
        b.route("GET", "/push/event-types", r -> json(ok(b.get("pushEventTypes"))));

        b.route("GET", "/obsalio/devices/{device}/tags", r -> {
            JsonObject profile = new JsonObject();
            profile.add("gcPushTags", mine(b, "obsalioTags", r.param("device"), new JsonArray()));
            JsonObject o = new JsonObject();
            o.add("profile", profile);
            return json(o);
        });
        // Save: the posted tags replace the device's tags.
        b.route("PUT", "/obsalio/devices/{device}/tags", r -> {
            synchronized (b) {
                JsonArray tags = mine(b, "obsalioTags", r.param("device"), new JsonArray()).getAsJsonArray();
                while (tags.size() > 0) tags.remove(0);
                return json(distinct(r.json().getAsJsonObject().getAsJsonArray("tags"), tags));
            }
        });
        // Update: removes the "remove" tags, then adds the "add" tags not already there.
        b.route("POST", "/obsalio/devices/{device}/tags", r -> {
            JsonObject q = r.json().getAsJsonObject();
            synchronized (b) {
                JsonArray tags = mine(b, "obsalioTags", r.param("device"), new JsonArray()).getAsJsonArray();
                if (q.has("remove")) for (JsonElement t : q.getAsJsonArray("remove")) while (tags.remove(t)) ;
                if (q.has("add")) distinct(q.getAsJsonArray("add"), tags);
                return json(tags);
            }
        });
        b.route("DELETE", "/obsalio/devices/{device}/tags/{tag}", r -> {
            synchronized (b) {
                JsonArray tags = mine(b, "obsalioTags", r.param("device"), new JsonArray()).getAsJsonArray();
                while (tags.remove(new JsonPrimitive(r.param("tag")))) ;
                return json(tags);
            }
        });

        // Inbox statuses are bits: 1 read, 2 unread (also 0, a push's status before any change),
        // 4 deleted; "status" asks for any of them (default read or unread).
        b.route("GET", "/obsalio/devices/{device}/inbox", r -> json(inbox(b, r)));
        b.route("GET", "/obsalio/devices/{device}/inbox/count", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("count", inbox(b, r).size());
            return json(o);
        });
        b.route("POST", "/obsalio/devices/{device}/inbox/status", r -> {
            JsonObject q = r.json().getAsJsonObject();
            JsonArray ids = q.getAsJsonArray("pushIds");
            synchronized (b) {
                for (JsonElement e : mine(b, "obsalioInbox", r.param("device"), new JsonArray()).getAsJsonArray()) {
                    if (ids.contains(e.getAsJsonObject().get("pushId")))
                        e.getAsJsonObject().add("inboxStatus", q.get("status"));
                }
            }
            return json(inbox(b, r));
        });
    }

    /** The username of the request's token (CoreRoutes' "tokens"), "guest" without a user token. */
    private static String user(StubBackend b, StubBackend.Request r) {
        JsonElement tokens = b.get("tokens");
        for (JsonElement t : tokens == null ? new JsonArray() : tokens.getAsJsonArray()) {
            JsonObject token = t.getAsJsonObject();
            if (str(token, "token").equals(r.header("Authorization")) && !str(token, "username").isEmpty())
                return str(token, "username");
        }
        return "guest";
    }

    /** The entry of key in a keyed collection, first made from the "default" entry (or empty). */
    private static JsonElement mine(StubBackend b, String collection, String key, JsonElement empty) {
        synchronized (b) {
            JsonElement all = b.get(collection);
            JsonObject o = all == null ? new JsonObject() : all.getAsJsonObject();
            if (!o.has(key)) o.add(key, o.has("default") ? o.get("default").deepCopy() : empty);
            b.put(collection, o);
            return o.get(key);
        }
    }

    private static JsonObject userClaims(StubBackend b, String user) {
        synchronized (b) {
            JsonObject claims = mine(b, "funClaims", user, new JsonObject()).deepCopy().getAsJsonObject();
            claims.addProperty("canPlayFree", remaining(claims, "userClaims") > 0 || remaining(claims, "userExtraClaims") > 0);
            return claims;
        }
    }

    private static int remaining(JsonObject claims, String name) {
        JsonObject rights = claims.getAsJsonObject(name);
        return rights == null ? 0 : intOf(rights, "packagePlayableCount") - intOf(rights, "weekPlayedCount");
    }

    /** Tournaments with the matches the user has not played yet; tournaments left empty are dropped. */
    private static JsonArray openMatches(StubBackend b, String user) {
        synchronized (b) {
            JsonArray played = mine(b, "funPlayedMatches", user, new JsonArray()).getAsJsonArray();
            JsonArray open = new JsonArray();
            JsonElement all = b.get("funMatches");
            for (JsonElement t : all == null ? new JsonArray() : all.getAsJsonArray()) {
                JsonObject tournament = t.deepCopy().getAsJsonObject();
                Iterator<JsonElement> matches = tournament.getAsJsonArray("matches").iterator();
                while (matches.hasNext()) {
                    String id = str(matches.next().getAsJsonObject(), "matchId");
                    for (JsonElement p : played) {
                        if (id.equals(str(p.getAsJsonObject(), "matchId"))) {
                            matches.remove();
                            break;
                        }
                    }
                }
                if (tournament.getAsJsonArray("matches").size() > 0) open.add(tournament);
            }
            return open;
        }
    }

    private static JsonObject findOpen(StubBackend b, String user, String matchId, String roundHashKey) {
        for (JsonElement t : openMatches(b, user)) {
            for (JsonElement m : t.getAsJsonObject().getAsJsonArray("matches")) {
                JsonObject match = m.getAsJsonObject();
                if (str(match, "matchId").equals(matchId) && str(match, "roundHashKey").equals(roundHashKey)) return match;
            }
        }
        return null;
    }

    /** Records the play of an open match; the caller takes the right it costs. */
    private static JsonObject play(StubBackend b, String user, String matchId, String roundHashKey) {
        synchronized (b) {
            JsonObject match = findOpen(b, user, matchId, roundHashKey);
            if (match == null) return status(false, "Bu maç oynamaya açık değil.");
            JsonArray played = mine(b, "funPlayedMatches", user, new JsonArray()).getAsJsonArray();
            int id = 1;
            for (JsonElement p : played) id = Math.max(id, p.getAsJsonObject().get("playedGameId").getAsInt() + 1);
            JsonObject entry = match.deepCopy();
            entry.addProperty("playedGameId", id);
            entry.addProperty("claimed", false);
            played.add(entry);
            return status(true, str(match, "name") + " maçına katıldınız.");
        }
    }

    /**
     * "Sends" a four-digit code by SMS: keeps it in funConfirmations with what it confirms and its
     * expiry, replacing the user's earlier code. Answers with the confirmation screen's texts.
     */
    private static JsonObject sendCode(StubBackend b, String user, String type, JsonObject request) {
        JsonElement texts = b.get("funConfirmationTexts");
        JsonObject answer = texts == null ? new JsonObject() : texts.deepCopy().getAsJsonObject();
        long seconds = answer.has("remaningExpireTime") ? answer.get("remaningExpireTime").getAsLong() : 180;
        answer.addProperty("remaningExpireTime", seconds);
        JsonObject pending = request.deepCopy();
        pending.addProperty("type", type);
        pending.addProperty("code", String.format("%04d", RANDOM.nextInt(10000)));
        pending.addProperty("expiresAt", System.currentTimeMillis() + seconds * 1000);
        synchronized (b) {
            mine(b, "funConfirmations", user, new JsonObject());
            b.get("funConfirmations").getAsJsonObject().add(user, pending);
        }
        return answer;
    }

    /** The user's pending confirmation if it is of this type, unexpired and issued with this code; it is used up then. */
    private static JsonObject takeCode(StubBackend b, String user, String type, int code) {
        synchronized (b) {
            JsonObject all = b.get("funConfirmations") == null ? null : b.get("funConfirmations").getAsJsonObject();
            JsonElement p = all == null ? null : all.get(user);
            if (p == null || !p.isJsonObject()) return null;
            JsonObject pending = p.getAsJsonObject();
            if (!type.equals(str(pending, "type")) || pending.get("expiresAt").getAsLong() < System.currentTimeMillis()
                    || Integer.parseInt(str(pending, "code")) != code) return null;
            all.remove(user);
            return pending;
        }
    }

    private static JsonObject extraPackage(StubBackend b, String packageId) {
        JsonElement offer = b.get("funExtraClaims");
        if (offer == null) return null;
        for (JsonElement p : offer.getAsJsonObject().getAsJsonArray("extraClaimPackages")) {
            if (str(p.getAsJsonObject(), "packageId").equals(packageId)) return p.getAsJsonObject();
        }
        return null;
    }

    private static JsonArray inbox(StubBackend b, StubBackend.Request r) {
        int status = r.param("status") == null ? 3 : Integer.parseInt(r.param("status"));
        JsonArray found = new JsonArray();
        synchronized (b) {
            for (JsonElement e : mine(b, "obsalioInbox", r.param("device"), new JsonArray()).getAsJsonArray()) {
                int s = intOf(e.getAsJsonObject(), "inboxStatus");
                if (((s == 0 ? 2 : s) & status) != 0) found.add(e);
            }
        }
        return found;
    }

    /** Adds to target the tags of source it lacks. */
    private static JsonArray distinct(JsonArray source, JsonArray target) {
        for (JsonElement t : source) if (!target.contains(t)) target.add(t);
        return target;
    }

    /** The app's BaseResponse form: meta with return code "0" and the data. */
    private static JsonObject ok(JsonElement data) {
        JsonObject meta = new JsonObject();
        meta.addProperty("return_code", "0");
        meta.addProperty("message", "OK");
        meta.addProperty("message_text", "");
        JsonObject o = new JsonObject();
        o.add("meta", meta);
        o.add("data", data);
        return o;
    }

    private static JsonObject status(boolean status, String message) {
        JsonObject o = message(message);
        o.addProperty("status", status);
        return o;
    }

    private static JsonObject message(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("message", message);
        return o;
    }

    private static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

    private static int intOf(JsonObject o, String name) {
        return o != null && o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsInt() : 0;
    }

    private static StubBackend.Response json(JsonElement value) {
        return StubBackend.Response.json(value == null ? new JsonObject() : value);
    }
}
