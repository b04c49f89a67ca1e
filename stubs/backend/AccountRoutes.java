package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.Objects;

/**
 * Stand-in for the account part of the app's backend: the profile and its packages, the package
 * lists and their prices per payment method, receipts, the FAQ, onboarding, and Paycell's card
 * store and payments. What is bought, saved, deleted or cancelled is kept in the collections.
 *
 * Per user (keyed by the username of the Authorization token in "tokens", else by the header
 * itself; a user's entry starts as a copy of the "default" one): profile {userBadges,
 * campaignBenefits}, ownedPackages [UserPackage + cancelled, cancelMessage], cards [Card].
 * Shared: packages [SubscriptionPackage + methods [{platform, price}]], bugibiPackages
 * [+ provider], purchases [{token, productId}] (the Play purchases the store issued),
 * notificationTeams, notificationMatches, notificationTvPrograms, faq, onboarding [Item],
 * paycellTerms {content}. Written as well: cardTokens, threeDSessions, billCharges, and the news
 * routes' userPackages (token to package ids), which a granted package joins.
 */
final class AccountRoutes {

    private final StubBackend b;

    private AccountRoutes(StubBackend b) {
        this.b = b;
    }

    static void register(StubBackend b) {
        AccountRoutes r = new AccountRoutes(b);
        r.on("GET", "/profile", q -> {
            JsonObject profile = r.mine(q, "profile", new JsonObject()).getAsJsonObject().deepCopy();
            profile.add("userPackages", r.owned(q));
            return profile;
        });
        r.on("POST", "/profile/notifications", q -> {
            JsonObject body = q.json().getAsJsonObject(), out = new JsonObject();
            out.add("followedTeamNotifications", r.byIds("notificationTeams", "teamId", body.get("teamIds")));
            out.add("followedMatchNotifications", r.byIds("notificationMatches", "matchId", body.get("matchIds")));
            out.add("followedTodayInTvNotifications", r.byIds("notificationTvPrograms", "todayInTvId", body.get("todayInTvIds")));
            return out;
        });
        r.on("GET", "/premium/packages", q -> ok(r.array("packages"), null));
        r.on("GET", "/premium/packages/{id}/methods", q -> {
            JsonObject p = r.find("packages", "id", q.param("id"));
            return p == null ? fail("Paket bulunamadı") : ok(p.get("methods"), null);
        });
        r.on("GET", "/premium/bugibi", q -> r.byIds("bugibiPackages", "provider", one(q.param("provider"))));
        r.on("POST", "/premium/subscription/info", q -> {
            JsonObject owned = find(r.owned(q), "subscriptionId", field(q, "subscriptionId"));
            if (owned == null) return fail("Abonelik bulunamadı");
            JsonObject info = new JsonObject();
            boolean cancelled = is(owned, "cancelled");
            info.addProperty("cancelled", cancelled);
            info.add("cancelMessage", owned.get("cancelMessage"));
            if (!cancelled && is(owned, "cancelable")) {
                JsonObject change = new JsonObject();
                change.addProperty("title", str(owned, "displayName") + " paketinizi iptal etmek istediğinize emin misiniz?");
                change.add("subscriptionId", owned.get("subscriptionId"));
                info.add("orderDetailChangeInfo", change);
            } else {
                JsonObject detail = new JsonObject();
                detail.add("title", owned.get("displayName"));
                detail.addProperty("price", str(owned, "price") + " " + str(owned, "localCurrency") + " / " + str(owned, "chargingPeriod"));
                detail.addProperty("detail", cancelled ? str(owned, "cancelMessage") : "Bu üyelik uygulama üzerinden iptal edilemez.");
                info.add("orderDetailInfo", detail);
            }
            return ok(info, null);
        });
        r.on("POST", "/premium/subscription/cancel", q -> {
            JsonObject owned = find(r.owned(q), "subscriptionId", field(q, "subscriptionId"));
            if (owned == null || !is(owned, "cancelable") || is(owned, "cancelled")) return fail("Bu abonelik iptal edilemez");
            String message = "Aboneliğiniz iptal edildi. Paketinizi dönem sonuna kadar kullanabilirsiniz.";
            owned.addProperty("cancelled", true);
            owned.addProperty("cancelMessage", message);
            JsonObject data = new JsonObject();
            data.addProperty("message", message);
            return ok(data, message);
        });
        r.on("POST", "/premium/receipt", r::receipt);
        r.on("POST", "/premium/receipt/renew", r::receipt);
        r.on("POST", "/premium/claim", q -> {
            String id = field(q, "packageId");
            JsonObject game = r.find("bugibiPackages", "id", id), p = game != null ? game : r.find("packages", "id", id);
            if (p == null) return fail("Paket bulunamadı");
            r.array("billCharges").add(p.deepCopy());
            if (game == null) r.grant(q, p);
            return ok(new JsonObject(), "Paketiniz faturanıza yansıtılarak yüklenecektir.");
        });
        r.on("GET", "/faq", q -> r.array("faq"));
        r.on("GET", "/onboarding", q -> {
            JsonObject data = new JsonObject();
            data.add("onboardings", r.array("onboarding"));
            return ok(data, null);
        });

        // Paycell
        r.on("GET", "/paycell/cards", q -> {
            JsonArray cards = r.cards(q);
            if (cards.size() == 0) return meta("90012", "Kayıtlı kartınız bulunmamaktadır.", null);
            JsonObject data = new JsonObject();
            data.add("cards", cards);
            return ok(data, null);
        });
        r.on("POST", "/paycell/card-token", q -> {
            JsonObject card = q.json().getAsJsonObject(), out = new JsonObject();
            String number = str(card, "cardNumber");
            if (number == null || !number.matches("\\d{15,19}")) {
                out.addProperty("operationResultCode", "1");
                out.addProperty("operationResultDescription", "Kart numarası geçersiz.");
                return out;
            }
            String token = r.nextId("cardTokens", "tok-");
            r.object("cardTokens").add(token, card);
            out.addProperty("token", token);
            out.addProperty("operationResultCode", "0");
            return out;
        });
        r.on("POST", "/paycell/3d-session", q -> {
            JsonObject req = q.json().getAsJsonObject();
            String token = str(req, "cardID"), alias = str(req, "cardAlias");
            boolean known = token != null ? r.object("cardTokens").has(token)
                    : find(r.cards(q), "paymentMethodID", alias) != null;
            JsonObject p = r.find("packages", "id", str(req, "packageID"));
            JsonObject cardPrice = p == null ? null : find(p.getAsJsonArray("methods"), "platform", "CARD");
            if (!known || cardPrice == null) return fail("Ödeme başlatılamadı");
            String id = r.nextId("threeDSessions", "3ds-");
            r.object("threeDSessions").add(id, req);
            JsonObject data = new JsonObject();
            data.addProperty("threeDSessionID", id);
            data.add("amount", cardPrice.get("price"));
            return ok(data, null);
        });
        // The card holder's 3-D Secure page (the bank's, in the real flow): its links load
        // 3d-secure/result with the answer, which the app's page watches for.
        b.route("GET", "/paycell/3d-secure/{id}", q -> {
            synchronized (b) {
                JsonElement session = r.object("threeDSessions").get(q.param("id"));
                if (session == null) return new StubBackend.Response(404, "text/html; charset=utf-8", "<p>Oturum bulunamadı</p>");
                JsonObject p = r.find("packages", "id", str(session.getAsJsonObject(), "packageID"));
                JsonObject price = p == null ? null : find(p.getAsJsonArray("methods"), "platform", "CARD");
                return new StubBackend.Response(200, "text/html; charset=utf-8", "<h3>3D Secure</h3><p>Tutar: "
                        + (price == null ? "" : str(price, "price") + " " + str(p, "localCurrency"))
                        + "</p><a href=\"result?status=success\">Onayla</a> <a href=\"result?status=fail\">Vazgeç</a>");
            }
        });
        r.on("POST", "/paycell/payment-method", q -> {
            JsonObject req = q.json().getAsJsonObject();
            JsonElement session = r.object("threeDSessions").get(str(req, "threeDSessionId"));
            JsonElement card = r.object("cardTokens").get(str(req, "cardID"));
            if (session == null || card == null) return fail("Kart kaydedilemedi");
            String number = str(card.getAsJsonObject(), "cardNumber");
            JsonArray cards = r.cards(q);
            JsonObject saved = new JsonObject();
            saved.addProperty("paymentMethodID", r.nextId("cards", "pm-"));
            saved.add("alias", req.get("cardAlias"));
            saved.addProperty("paymentMethodNumber", number.substring(0, 6) + "******" + number.substring(number.length() - 4));
            saved.addProperty("isDefault", cards.size() == 0);
            cards.add(saved);
            return ok(saved, null);
        });
        r.on("POST", "/paycell/payment-method/delete", q -> {
            JsonObject card = find(r.cards(q), "paymentMethodID", field(q, "paymentMethodID"));
            if (card == null) return fail("Kart bulunamadı");
            r.cards(q).remove(card);
            return ok(new JsonObject(), null);
        });
        r.on("POST", "/paycell/pay", q -> {
            JsonObject req = q.json().getAsJsonObject();
            JsonElement session = r.object("threeDSessions").remove(str(req, "threeDSessionId"));
            JsonObject p = r.find("packages", "id", str(req, "packageId"));
            if (session == null || p == null || !str(p, "id").equals(str(session.getAsJsonObject(), "packageID"))
                    || find(r.cards(q), "paymentMethodID", str(req, "paymentMethodID")) == null
                    || !Objects.equals(str(p, "packageOfferId"), str(req, "offerId"))) return fail("Ödeme alınamadı");
            r.grant(q, p);
            JsonObject price = find(p.getAsJsonArray("methods"), "platform", "CARD");
            return ok(new JsonObject(), "Kartınızdan " + str(price, "price") + " " + str(p, "localCurrency") + " tahsil edildi, "
                    + str(p, "packageName") + " paketiniz tanımlandı.");
        });
        r.on("GET", "/paycell/terms", q -> ok(r.object("paycellTerms"), null));
    }

    /** A Play receipt is accepted only for a purchase the store issued, and grants its package. */
    private Object receipt(StubBackend.Request q) {
        JsonObject receipt = q.json().getAsJsonObject();
        JsonObject issued = find("purchases", "token", str(receipt, "token"));
        if (issued == null || !Objects.equals(str(issued, "productId"), str(receipt, "productId")))
            return fail("Satın alma doğrulanamadı");
        JsonObject p = find("packages", "packageOfferId", str(receipt, "productId"));
        if (p != null && find(owned(q), "packageId", str(p, "id")) == null) grant(q, p);
        return ok(new JsonObject(), "Paketiniz tanımlandı.");
    }

    private void grant(StubBackend.Request q, JsonObject p) {
        JsonObject owned = new JsonObject();
        owned.add("packageId", p.get("id"));
        owned.addProperty("subscriptionId", nextId("ownedPackages", "sub-"));
        owned.add("displayName", p.get("packageName"));
        for (String key : new String[]{"packageImage", "price", "localCurrency", "chargingPeriod"})
            owned.add(key, p.get(key));
        owned.add("packageContents", p.get("packageContentList"));
        owned.addProperty("cancelable", true);
        owned(q).add(owned);
        String auth = q.header("Authorization");
        if (auth != null) {
            JsonObject access = object("userPackages");
            if (!access.has(auth)) access.add(auth, new JsonArray());
            access.getAsJsonArray(auth).add(p.get("id"));
        }
    }

    private String user(StubBackend.Request q) {
        String auth = q.header("Authorization");
        if (auth == null || auth.isEmpty()) return "guest";
        JsonObject token = find("tokens", "token", auth);
        String name = token == null ? null : str(token, "username");
        return name != null ? name : auth;
    }

    /** The user's entry of a keyed collection, first made from its "default" entry. */
    private JsonElement mine(StubBackend.Request q, String collection, JsonElement empty) {
        JsonObject all = object(collection);
        String user = user(q);
        if (!all.has(user)) all.add(user, all.has("default") ? all.get("default").deepCopy() : empty);
        return all.get(user);
    }

    private JsonArray owned(StubBackend.Request q) {
        return mine(q, "ownedPackages", new JsonArray()).getAsJsonArray();
    }

    private JsonArray cards(StubBackend.Request q) {
        return mine(q, "cards", new JsonArray()).getAsJsonArray();
    }

    interface Answer {
        Object answer(StubBackend.Request request) throws Exception;
    }

    /** Handlers run one at a time, holding the backend, so changes to its data don't interleave. */
    private void on(String method, String pattern, Answer answer) {
        b.route(method, pattern, q -> {
            synchronized (b) {
                return StubBackend.Response.json(answer.answer(q));
            }
        });
    }

    private JsonArray array(String name) {
        JsonElement e = b.get(name);
        if (e == null || !e.isJsonArray()) b.put(name, e = new JsonArray());
        return e.getAsJsonArray();
    }

    private JsonObject object(String name) {
        JsonElement e = b.get(name);
        if (e == null || !e.isJsonObject()) b.put(name, e = new JsonObject());
        return e.getAsJsonObject();
    }

    private JsonObject find(String collection, String key, String value) {
        return find(array(collection), key, value);
    }

    private static JsonObject find(JsonArray items, String key, String value) {
        if (items == null || value == null) return null;
        for (JsonElement e : items)
            if (value.equals(str(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        return null;
    }

    /** The items whose key is one of ids; none when ids is missing. */
    private JsonArray byIds(String collection, String key, JsonElement ids) {
        JsonArray out = new JsonArray();
        if (ids == null || !ids.isJsonArray()) return out;
        for (JsonElement id : ids.getAsJsonArray()) {
            for (JsonElement e : array(collection))
                if (id.getAsString().equals(str(e.getAsJsonObject(), key))) out.add(e);
        }
        return out;
    }

    /** A new id: prefix and one more than the collection's size, skipping ids in use. */
    private String nextId(String collection, String prefix) {
        JsonElement c = b.get(collection);
        int n = c == null ? 0 : c.isJsonArray() ? c.getAsJsonArray().size() : c.getAsJsonObject().size();
        String id;
        do id = prefix + ++n; while (String.valueOf(c).contains("\"" + id + "\""));
        return id;
    }

    private static JsonArray one(String value) {
        JsonArray a = new JsonArray();
        if (value != null) a.add(value);
        return a;
    }

    private static String field(StubBackend.Request q, String key) {
        return str(q.json().getAsJsonObject(), key);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean is(JsonObject o, String key) {
        return "true".equals(str(o, key));
    }

    private static JsonObject ok(JsonElement data, String messageText) {
        return meta("0", messageText == null ? "" : messageText, data);
    }

    private static JsonObject fail(String messageText) {
        return meta("1", messageText, null);
    }

    private static JsonObject meta(String code, String messageText, JsonElement data) {
        JsonObject meta = new JsonObject(), out = new JsonObject();
        meta.addProperty("return_code", code);
        meta.addProperty("message", code.equals("0") ? "OK" : "ERROR");
        meta.addProperty("message_text", messageText);
        out.add("meta", meta);
        out.add("data", data == null ? JsonNull.INSTANCE : data);
        return out;
    }
}
