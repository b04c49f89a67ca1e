package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Stand-in routes of the fixture and comment services (FixtureService, CommentService). They
 * answer from the collections tournaments, rounds, matches (DailyMatch objects with their
 * tournamentName), matchAnalysis, odds, betComments, whoWinsVotes, commentary, lineups,
 * standings, leaders, squads, players, comments and complaints; votes, comments and complaints
 * that the app posts are kept in them.
 */
final class FixtureRoutes {

    static void register(StubBackend b) {
        b.route("GET", "/fixture/tournaments", r -> StubBackend.Response.json(all(b, "tournaments")));
        b.route("GET", "/fixture/rounds/{stageHashKey}", r -> rounds(b, r.param("stageHashKey")));
        b.route("GET", "/fixture/matches-by-round/{roundHashKey}", r -> StubBackend.Response.json(
                byStartDate(find(b, "matches", m -> eq(m, "roundHashKey", r.param("roundHashKey"))))));
        b.route("GET", "/fixture/matches-by-date/{date}", r -> StubBackend.Response.json(byTournament(
                find(b, "matches", m -> str(m, "startDate").startsWith(r.param("date"))))));
        b.route("GET", "/fixture/matches-by-team/{teamId}", r -> StubBackend.Response.json(byTournament(
                find(b, "matches", m -> eq(m.getAsJsonObject("homeTeam"), "teamId", r.param("teamId"))
                        || eq(m.getAsJsonObject("awayTeam"), "teamId", r.param("teamId"))))));
        b.route("GET", "/fixture/match-by-id/{matchId}", r -> one(b, "matches", "matchId", r.param("matchId")));
        b.route("GET", "/fixture/analysis/{matchId}", r -> one(b, "matchAnalysis", "matchId", r.param("matchId")));
        b.route("GET", "/fixture/old-match-id", r -> oldMatchId(b, r));
        b.route("GET", "/fixture/bet-comment-summary", r -> betComment(b, r, "desc"));
        b.route("GET", "/fixture/bet-comment", r -> betComment(b, r, "text"));
        b.route("GET", "/fixture/odds/{betHashKey}/{matchId}", r -> first(find(b, "odds",
                o -> eq(o, "betHashKey", r.param("betHashKey")) && eq(o, "matchId", r.param("matchId")))));
        b.route("GET", "/fixture/who-wins/{matchId}", r -> whoWins(b, r.param("matchId"), null));
        b.route("POST", "/fixture/who-wins/{matchId}/{choice}", r -> whoWins(b, r.param("matchId"), r.param("choice")));
        b.route("GET", "/fixture/live-commentary/{matchId}", r -> {
            List<JsonObject> lines = find(b, "commentary", c -> eq(c, "matchId", r.param("matchId")));
            lines.sort(Comparator.comparingDouble((JsonObject c) -> number(str(c, "minute"))).reversed());
            return StubBackend.Response.json(lines);
        });
        b.route("GET", "/fixture/first-eleven/{matchId}", r -> one(b, "lineups", "matchId", r.param("matchId")));
        b.route("GET", "/fixture/standing/{stageHashKey}/{channel}/{type}", r -> standing(b, r));
        b.route("GET", "/fixture/goal-leadership/{seasonHashKey}", r -> leaders(b, r.param("seasonHashKey"), "goalCount", "assistCount"));
        b.route("GET", "/fixture/assist-leadership/{seasonHashKey}", r -> leaders(b, r.param("seasonHashKey"), "assistCount", "goalCount"));
        b.route("GET", "/fixture/squad/{seasonHashKey}/{teamId}", r -> StubBackend.Response.json(find(b, "squads",
                p -> eq(p, "seasonHashKey", r.param("seasonHashKey")) && eq(p, "teamId", r.param("teamId")))));
        b.route("GET", "/fixture/player/{playerId}", r -> {
            List<JsonObject> found = find(b, "players", p -> eq(p, "playerId", r.param("playerId")));
            return found.isEmpty() ? meta("1", "Oyuncu bulunamadı.", null) : meta("0", "", found.get(0));
        });

        b.route("GET", "/comment/entry/{eventType}/{eventId}", r -> comments(b, r));
        b.route("GET", "/comment/count/{eventType}/{eventId}/{channel}", r -> {
            JsonObject count = new JsonObject();
            count.addProperty("count", find(b, "comments", c -> eq(c, "eventType", r.param("eventType"))
                    && eq(c, "eventId", r.param("eventId"))).size());
            return StubBackend.Response.json(count);
        });
        b.route("POST", "/comment/entry/{eventType}/{eventId}", r -> postComment(b, r));
        b.route("POST", "/comment/complain/{entryId}", r -> complain(b, r.param("entryId")));
    }

    /** The weeks of a stage in order; the current one is the first with a match not yet over. */
    private static StubBackend.Response rounds(StubBackend b, String stageHashKey) {
        List<JsonObject> rounds = find(b, "rounds", o -> eq(o, "stageHashKey", stageHashKey));
        rounds.sort(Comparator.comparingInt(o -> o.get("roundId").getAsInt()));
        JsonObject response = new JsonObject();
        response.add("roundList", StubBackend.GSON.toJsonTree(rounds));
        JsonObject current = null;
        for (JsonObject round : rounds) {
            if (!find(b, "matches", m -> eq(m, "roundHashKey", str(round, "roundHashKey"))
                    && !str(m, "status").toLowerCase(Locale.US).contains("completed")).isEmpty()) {
                current = round;
                break;
            }
        }
        if (current == null && !rounds.isEmpty()) current = rounds.get(rounds.size() - 1);
        response.add("currentRound", current);
        return StubBackend.Response.json(response);
    }

    private static List<JsonObject> byStartDate(List<JsonObject> matches) {
        matches.sort(Comparator.comparing(m -> str(m, "startDate")));
        return matches;
    }

    /** Matches grouped as [{tournamentName, matches}], tournaments in the order of their first match. */
    private static JsonArray byTournament(List<JsonObject> matches) {
        Map<String, JsonArray> groups = new LinkedHashMap<>();
        for (JsonObject m : byStartDate(matches)) {
            groups.computeIfAbsent(str(m, "tournamentName"), k -> new JsonArray()).add(m);
        }
        JsonArray result = new JsonArray();
        groups.forEach((name, list) -> {
            JsonObject tournament = new JsonObject();
            tournament.addProperty("tournamentName", name);
            tournament.add("matches", list);
            result.add(tournament);
        });
        return result;
    }

    /** The match of the two teams on a day given as "dd.MM.yyyy[ time]"; an empty id if none. */
    private static StubBackend.Response oldMatchId(StubBackend b, StubBackend.Request r) throws Exception {
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US)
                .format(new SimpleDateFormat("dd.MM.yyyy", Locale.US).parse(r.param("date").split(" ")[0]));
        List<JsonObject> found = find(b, "matches", m -> str(m, "startDate").startsWith(day)
                && eq(m.getAsJsonObject("homeTeam"), "teamId", r.param("homeTeamId"))
                && eq(m.getAsJsonObject("awayTeam"), "teamId", r.param("awayTeamId")));
        JsonObject response = new JsonObject();
        response.addProperty("matchId", found.isEmpty() ? "" : str(found.get(0), "matchId"));
        return StubBackend.Response.json(response);
    }

    private static StubBackend.Response betComment(StubBackend b, StubBackend.Request r, String field) {
        List<JsonObject> found = find(b, "betComments", c -> eq(c, "date", r.param("date")) && eq(c, "code", r.param("code")));
        if (found.isEmpty()) return StubBackend.Response.status(404, "no comment");
        JsonObject response = new JsonObject();
        response.add(field, found.get(0).get(field));
        return StubBackend.Response.json(response);
    }

    /** The poll of a match; a choice ("1" home, "0" draw, "2" away) is counted first. */
    private static StubBackend.Response whoWins(StubBackend b, String matchId, String choice) {
        String side = choice == null ? null : "1".equals(choice) ? "home" : "0".equals(choice) ? "draw" : "2".equals(choice) ? "away" : "";
        if ("".equals(side)) return StubBackend.Response.status(400, "unknown choice: " + choice);
        JsonObject votes;
        synchronized (b) {
            List<JsonObject> found = find(b, "whoWinsVotes", v -> eq(v, "matchId", matchId));
            if (found.isEmpty()) {
                votes = new JsonObject();
                votes.addProperty("matchId", matchId);
                if (side != null) append(b, "whoWinsVotes", votes);
            } else {
                votes = found.get(0);
            }
            if (side != null) votes.addProperty(side, count(votes, side) + 1);
        }
        int total = count(votes, "home") + count(votes, "draw") + count(votes, "away");
        JsonObject response = new JsonObject();
        for (String s : new String[]{"home", "draw", "away"}) {
            response.addProperty(s + "VoteCount", count(votes, s));
            response.addProperty(s + "VotePercentage", total == 0 ? 0 : 100.0 * count(votes, s) / total);
        }
        return StubBackend.Response.json(response);
    }

    /** The table of a stage by type, with the row of the channel's team marked. */
    private static StubBackend.Response standing(StubBackend b, StubBackend.Request r) {
        List<JsonObject> found = find(b, "standings", s -> eq(s, "stageHashKey", r.param("stageHashKey")) && eq(s, "type", r.param("type")));
        if (found.isEmpty()) return StubBackend.Response.status(404, "no standing");
        JsonObject table = found.get(0).deepCopy();
        for (JsonElement row : table.getAsJsonArray("standingList")) {
            row.getAsJsonObject().addProperty("isTeamApp", str(row.getAsJsonObject(), "shortName").equalsIgnoreCase(r.param("channel")));
        }
        return StubBackend.Response.json(table);
    }

    /** The players of a season with some of the count, most first, without the other table's count. */
    private static StubBackend.Response leaders(StubBackend b, String seasonHashKey, String count, String other) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject p : find(b, "leaders", p -> eq(p, "seasonHashKey", seasonHashKey) && count(p, count) > 0)) {
            JsonObject row = p.deepCopy();
            row.remove(other);
            rows.add(row);
        }
        rows.sort(Comparator.comparingInt((JsonObject p) -> count(p, count)).reversed());
        return StubBackend.Response.json(rows);
    }

    /** A page of an event's comments, newest first, older than entryId when given. */
    private static StubBackend.Response comments(StubBackend b, StubBackend.Request r) {
        String before = r.param("entryId");
        List<JsonObject> list = find(b, "comments", c -> eq(c, "eventType", r.param("eventType")) && eq(c, "eventId", r.param("eventId"))
                && (before == null || count(c, "id") < Integer.parseInt(before)));
        list.sort(Comparator.comparingInt((JsonObject c) -> count(c, "id")).reversed());
        int size = r.param("pageSize") == null ? 10 : Integer.parseInt(r.param("pageSize"));
        JsonObject response = new JsonObject();
        response.add("userComment", StubBackend.GSON.toJsonTree(list.subList(0, Math.min(size, list.size()))));
        return StubBackend.Response.json(response);
    }

    private static StubBackend.Response postComment(StubBackend b, StubBackend.Request r) {
        JsonObject comment = r.json().getAsJsonObject();
        if (str(comment, "text").trim().isEmpty()) return meta("1", "Yorum boş olamaz.", new JsonPrimitive("Yorum boş olamaz."));
        synchronized (b) {
            int id = 0;
            for (JsonObject c : find(b, "comments", c -> true)) id = Math.max(id, count(c, "id"));
            comment.addProperty("id", id + 1);
            comment.addProperty("eventType", r.param("eventType"));
            comment.addProperty("eventId", r.param("eventId"));
            comment.addProperty("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            if (str(comment, "userNickName").isEmpty()) comment.addProperty("userNickName", "Misafir");
            append(b, "comments", comment);
        }
        return meta("0", "", null);
    }

    private static StubBackend.Response complain(StubBackend b, String entryId) {
        if (find(b, "comments", c -> eq(c, "id", entryId)).isEmpty()) return meta("1", "Yorum bulunamadı.", null);
        JsonObject complaint = new JsonObject();
        complaint.addProperty("entryId", entryId);
        synchronized (b) {
            append(b, "complaints", complaint);
        }
        return meta("0", "Şikayetiniz alındı.", null);
    }

    /** A {meta, data, message} answer. */
    private static StubBackend.Response meta(String code, String message, JsonElement data) {
        JsonObject meta = new JsonObject();
        meta.addProperty("return_code", code);
        meta.addProperty("message", message);
        meta.addProperty("message_text", message);
        JsonObject response = new JsonObject();
        response.add("meta", meta);
        response.addProperty("message", message);
        if (data != null) response.add("data", data);
        return StubBackend.Response.json(response);
    }

    private static JsonArray all(StubBackend b, String name) {
        JsonElement e = b.get(name);
        return e == null ? new JsonArray() : e.getAsJsonArray();
    }

    private static List<JsonObject> find(StubBackend b, String name, Predicate<JsonObject> test) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : all(b, name)) {
            if (test.test(e.getAsJsonObject())) found.add(e.getAsJsonObject());
        }
        return found;
    }

    private static StubBackend.Response one(StubBackend b, String name, String field, String value) {
        return first(find(b, name, o -> eq(o, field, value)));
    }

    private static StubBackend.Response first(List<JsonObject> found) {
        return found.isEmpty() ? StubBackend.Response.status(404, "not found") : StubBackend.Response.json(found.get(0));
    }

    private static void append(StubBackend b, String name, JsonObject item) {
        JsonArray list = all(b, name);
        list.add(item);
        b.put(name, list);
    }

    private static String str(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static boolean eq(JsonObject o, String field, String value) {
        return value != null && value.equals(str(o, field));
    }

    private static int count(JsonObject o, String field) {
        return (int) number(str(o, field));
    }

    private static double number(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
