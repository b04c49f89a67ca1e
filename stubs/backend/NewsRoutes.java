package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Stand-in routes of the news area. Collections read:
 * "news" (articles: newsId, title, image, dateValue "yyyy-MM-dd HH:mm:ss" and the detail fields),
 * "pressNews" (title, summary, thumbnail, pubDate "dd.MM.yyyy HH:mm:ss", displayURL, url, category:
 * the team's short name), "todayOnTv" (id, date "yyyy-MM-dd", hour "HH:mm", name, type, channel),
 * "upcomingMatches" (matches as the fixture routes give them, startDate "yyyy-MM-dd HH:mm", status),
 * "videoCategories" / "youtubeCategories" (categoryKey, categoryName), "videos" (the app's own:
 * videoId, category, videoFullUrl, packages: the package ids that may watch it, none for free; a
 * match's videos also matchId, homeTeamShortName, awayTeamShortName, the story strip's rows) and
 * "youtubeVideos" (videoId, category, videoTitle, imageUrl), "userPackages" (the Authorization
 * header's token to the ids of the packages its user holds). Kept: "videoWatchData".
 */
final class NewsRoutes {

    private static final int NEWS_PAGE = 20;
    private static final int PRESS_PAGE = 20;
    private static final int VIDEO_PAGE = 10;
    private static final List<String> NOT_LIVE = Arrays.asList("NOT_STARTED", "FINISHED", "POSTPONED", "CANCELLED");
    private static final DateTimeFormatter PUB_DATE = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss");

    static void register(StubBackend b) {
        // Newest first: the page after lastNewsId, or from the count given in page.
        b.route("GET", "/news", r -> {
            List<JsonObject> news = sorted(all(b, "news"), "dateValue", true);
            int from = indexOf(news, "newsId", r.param("lastNewsId")) + 1;
            if (from == 0) from = number(r.param("page"), 0);
            return StubBackend.Response.json(slice(news, from, NEWS_PAGE));
        });
        // Each read counts as a view; nextNewsId is the next older article.
        b.route("GET", "/news/{id}", r -> {
            synchronized (b) {
                List<JsonObject> news = sorted(all(b, "news"), "dateValue", true);
                int i = indexOf(news, "newsId", r.param("id"));
                if (i < 0) return StubBackend.Response.status(404, "no news " + r.param("id"));
                JsonObject item = news.get(i);
                item.addProperty("readCount", number(text(item, "readCount"), 0) + 1);
                JsonObject answer = item.deepCopy();
                if (i + 1 < news.size()) answer.add("nextNewsId", news.get(i + 1).get("newsId"));
                return StubBackend.Response.json(answer);
            }
        });
        // Category "gc" is every team's; pages 0 and 1 are both the first.
        b.route("GET", "/press-news", r -> {
            String category = r.param("category");
            List<String> exclude = Arrays.asList(String.valueOf(r.param("exclude")).split(","));
            List<JsonObject> items = all(b, "pressNews").stream()
                    .filter(o -> "gc".equalsIgnoreCase(category) || String.valueOf(category).equalsIgnoreCase(text(o, "category")))
                    .filter(o -> !exclude.contains(text(o, "displayURL")))
                    .sorted(Comparator.comparing(NewsRoutes::pubDate).reversed())
                    .collect(Collectors.toList());
            int page = Math.max(number(r.param("page"), 0) - 1, 0);
            JsonObject answer = new JsonObject();
            answer.add("resultList", slice(items, page * PRESS_PAGE, PRESS_PAGE));
            answer.addProperty("next", (page + 1) * PRESS_PAGE < items.size());
            return StubBackend.Response.json(answer);
        });
        b.route("GET", "/today-on-tv", r -> {
            String today = LocalDate.now().toString();
            return StubBackend.Response.json(slice(sorted(filter(all(b, "todayOnTv"), o -> today.equals(text(o, "date"))), "hour", false), 0, Integer.MAX_VALUE));
        });
        b.route("GET", "/upcoming-matches", r -> {
            List<JsonObject> matches = sorted(all(b, "upcomingMatches"), "startDate", false);
            JsonObject answer = new JsonObject();
            answer.add("matches", slice(matches, 0, Integer.MAX_VALUE));
            answer.add("liveMatches", slice(filter(matches, m -> text(m, "status") != null && !NOT_LIVE.contains(text(m, "status"))), 0, Integer.MAX_VALUE));
            return StubBackend.Response.json(answer);
        });
        b.route("GET", "/videos/categories", r -> categories(b, "videoCategories", "videos"));
        b.route("GET", "/videos/youtube/categories", r -> categories(b, "youtubeCategories", "youtubeVideos"));
        b.route("GET", "/videos/categories/{key}", r -> StubBackend.Response.json(
                page(b, "videos", r.param("key"), number(r.param("page"), 1) - 1)));
        b.route("GET", "/videos/youtube/categories/{key}", r -> StubBackend.Response.json(
                page(b, "youtubeVideos", r.param("key"), number(r.param("page"), 0))));
        // One row a match, in the order of its first video, with that video's teams and image as cover.
        b.route("GET", "/videos/stories", r -> {
            Map<String, JsonObject> rows = new LinkedHashMap<>();
            for (JsonObject video : filter(all(b, "videos"), v -> text(v, "matchId") != null)) {
                JsonObject row = rows.computeIfAbsent(text(video, "matchId"), id -> {
                    JsonObject o = new JsonObject();
                    for (String key : Arrays.asList("matchId", "homeTeamShortName", "awayTeamShortName", "imageUrl")) o.add(key, video.get(key));
                    o.add("matchVideoList", new JsonArray());
                    return o;
                });
                JsonObject item = video.deepCopy();
                item.remove("videoFullUrl");
                item.remove("packages");
                row.getAsJsonArray("matchVideoList").add(item);
            }
            JsonArray answer = new JsonArray();
            rows.values().forEach(answer::add);
            return StubBackend.Response.json(answer);
        });
        // The stream url is given only here, and only to a user holding one of the video's packages.
        b.route("GET", "/videos/{id}/play", r -> {
            synchronized (b) {
                List<JsonObject> found = filter(all(b, "videos"), v -> r.param("id").equals(text(v, "videoId")));
                if (found.isEmpty()) return StubBackend.Response.status(404, "no video " + r.param("id"));
                JsonObject video = found.get(0);
                JsonArray needed = video.getAsJsonArray("packages");
                if (needed != null && needed.size() > 0) {
                    String auth = String.valueOf(r.header("Authorization")).replaceFirst("^Bearer ", "");
                    JsonElement users = b.get("userPackages");
                    JsonElement owned = users == null ? null : users.getAsJsonObject().get(auth);
                    boolean allowed = false;
                    for (JsonElement p : needed) allowed |= owned != null && owned.getAsJsonArray().contains(p);
                    if (!allowed) return StubBackend.Response.status(403, "video needs a package");
                }
                video.addProperty("viewCount", number(text(video, "viewCount"), 0) + 1);
                JsonObject answer = video.deepCopy();
                answer.remove("packages");
                return StubBackend.Response.json(answer);
            }
        });
        b.route("POST", "/videos/watch", r -> {
            JsonObject report = r.json().getAsJsonObject();
            report.addProperty("user", r.header("Authorization"));
            synchronized (b) {
                JsonElement kept = b.get("videoWatchData");
                JsonArray reports = kept == null ? new JsonArray() : kept.getAsJsonArray();
                reports.add(report);
                b.put("videoWatchData", reports);
            }
            return StubBackend.Response.json(report);
        });
    }

    /** Every category of the collection, each with the first page of its videos. */
    private static StubBackend.Response categories(StubBackend b, String categories, String videos) {
        JsonArray answer = new JsonArray();
        for (JsonObject c : all(b, categories)) {
            JsonObject category = page(b, videos, text(c, "categoryKey"), 0);
            category.add("categoryName", c.get("categoryName"));
            answer.add(category);
        }
        return StubBackend.Response.json(answer);
    }

    /** One page (index from 0) of a category, its videos under the collection's name, without stream urls. */
    private static JsonObject page(StubBackend b, String videos, String key, int index) {
        List<JsonObject> all = filter(all(b, videos), v -> key.equals(text(v, "category")));
        JsonArray items = slice(all, index * VIDEO_PAGE, VIDEO_PAGE);
        items.forEach(v -> {
            v.getAsJsonObject().remove("videoFullUrl");
            v.getAsJsonObject().remove("packages");
        });
        JsonObject page = new JsonObject();
        page.addProperty("categoryKey", key);
        page.add(videos, items);
        page.addProperty("isNextPage", (index + 1) * VIDEO_PAGE < all.size());
        return page;
    }

    private static List<JsonObject> all(StubBackend b, String name) {
        List<JsonObject> list = new ArrayList<>();
        JsonElement e = b.get(name);
        if (e != null) e.getAsJsonArray().forEach(o -> list.add(o.getAsJsonObject()));
        return list;
    }

    private static List<JsonObject> filter(List<JsonObject> list, Predicate<JsonObject> keep) {
        return list.stream().filter(keep).collect(Collectors.toList());
    }

    private static List<JsonObject> sorted(List<JsonObject> list, String key, boolean newestFirst) {
        Comparator<JsonObject> order = Comparator.comparing(o -> String.valueOf(text(o, key)));
        list.sort(newestFirst ? order.reversed() : order);
        return list;
    }

    /** Copies of the items from..from+count. */
    private static JsonArray slice(List<JsonObject> list, int from, int count) {
        JsonArray page = new JsonArray();
        for (int i = Math.max(from, 0); i < list.size() && i - from < count; i++) page.add(list.get(i).deepCopy());
        return page;
    }

    private static int indexOf(List<JsonObject> list, String key, String value) {
        for (int i = 0; i < list.size(); i++) if (value != null && value.equals(text(list.get(i), key))) return i;
        return -1;
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int number(String s, int otherwise) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static LocalDateTime pubDate(JsonObject o) {
        String s = text(o, "pubDate");
        return s == null ? LocalDateTime.MIN : LocalDateTime.parse(s, PUB_DATE);
    }
}
