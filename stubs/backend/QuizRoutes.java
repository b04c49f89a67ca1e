package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in routes of the quiz library's server (stubs/com/sysabex/gaming/library/Quiz.kt), under
 * /quiz. The Authorization header must be a token of "tokens" (CoreRoutes); the player is the
 * token's username, else the Device-Id header. Collections read: "quizGames" (the quizzes on offer:
 * id, clientId?, game {id, gameType CASUAL_GAME|CHALLENGE_GAME, endTime epoch ms, quizLimit?: plays
 * per player, numberOfQuestions?, extraLives?: lives each play brings, maxLives?: lives one play may
 * use, awardText, rules}) and "quizQuestions" (id, gameId, text, media?, questionType?,
 * answerTimeSeconds? (10), points? (10), answers [{id, text, answer}], correctAnswer). Kept:
 * "quizPlayers" (by player: profileLives, plays {gameId: count}; may be seeded), "quizSessions" (by
 * player: the running game) and "quizScores" [{applicationId, player, msisdn, totalScore}].
 * Error bodies carry errorCode 2 (answer too late), 3 (no plays left), 4 (no game to end) or 5
 * (game running on another device).
 */
final class QuizRoutes {

    private interface Step {
        JsonElement run(String player) throws Fail;
    }

    private static final class Fail extends Exception {
        final int status;
        final Integer code;

        Fail(int status, Integer code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    static void register(StubBackend b) {
        b.route("POST", "/quiz/connect", r -> call(b, r, p -> new JsonObject()));
        // Open quizzes of the client app, with the plays the player has left.
        b.route("GET", "/quiz/applications", r -> call(b, r, p -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : array(b, "quizGames")) {
                JsonObject app = e.getAsJsonObject().deepCopy(), game = app.getAsJsonObject("game");
                if (app.has("clientId") && !app.get("clientId").getAsString().equals(r.param("clientId"))) continue;
                if (game.get("endTime").getAsLong() < System.currentTimeMillis()) continue;
                if (game.has("quizLimit")) game.addProperty("remainingQuizLimit", Math.max(0, number(game, "quizLimit", 0) - plays(b, p, game)));
                out.add(app);
            }
            return out;
        }));
        // The player's running game of this quiz, else a new one (another running game ends).
        b.route("POST", "/quiz/games/{gameId}/start", r -> call(b, r, p -> {
            JsonObject app = null;
            for (JsonElement e : array(b, "quizGames")) {
                if (e.getAsJsonObject().getAsJsonObject("game").get("id").getAsString().equals(r.param("gameId"))) app = e.getAsJsonObject();
            }
            if (app == null) throw new Fail(404, null, "Oyun bulunamadı");
            JsonObject game = app.getAsJsonObject("game"), s = object(b, "quizSessions").getAsJsonObject(p), out = new JsonObject();
            if (s != null && !s.get("deviceId").getAsString().equals(r.header("Device-Id"))) throw new Fail(409, 5, "Oyun başka bir cihazda sürüyor");
            if (s != null && s.get("gameId").equals(game.get("id"))) {
                out.addProperty("gameStatus", s.get("waitingLife").getAsBoolean() ? lifeStatus(b, p, s) : "STARTED_BEFORE");
                out.add("quizState", state(b, p, s));
                return out;
            }
            if (s != null) finish(b, p, s);
            int played = plays(b, p, game);
            if (played >= number(game, "quizLimit", Integer.MAX_VALUE)) throw new Fail(403, 3, "Oyun hakkın kalmadı");
            player(b, p).getAsJsonObject("plays").addProperty(game.get("id").getAsString(), played + 1);
            JsonArray ids = new JsonArray();
            for (JsonElement q : array(b, "quizQuestions")) {
                JsonObject question = q.getAsJsonObject();
                if (question.get("gameId").equals(game.get("id")) && ids.size() < number(game, "numberOfQuestions", Integer.MAX_VALUE)) ids.add(question.get("id"));
            }
            s = new JsonObject();
            s.add("applicationId", app.get("id"));
            s.add("gameId", game.get("id"));
            s.add("questionList", ids);
            s.addProperty("questionOrder", 0);
            s.addProperty("mediaRequested", false);
            s.addProperty("remainingExtraLives", number(game, "extraLives", 0));
            s.addProperty("livesUsed", 0);
            s.addProperty("waitingLife", false);
            s.addProperty("score", 0);
            s.addProperty("deviceId", r.header("Device-Id"));
            if (!p.equals(r.header("Device-Id"))) s.addProperty("msisdn", p);
            object(b, "quizSessions").add(p, s);
            JsonObject start = new JsonObject();
            start.addProperty("numberOfQuestions", ids.size());
            out.addProperty("gameStatus", "FRESH_START");
            out.add("startQuiz", start);
            return out;
        }));
        // The next question's media; after a wrong answer going on takes a life in a challenge.
        b.route("GET", "/quiz/media", r -> call(b, r, p -> {
            JsonObject s = session(b, p, r);
            if (s.get("waitingLife").getAsBoolean()) {
                String status = lifeStatus(b, p, s);
                if (status.equals("USE_GAME_LIFE")) add(s, "remainingExtraLives", -1);
                else if (status.equals("USE_PROFILE_LIFE")) add(player(b, p), "profileLives", -1);
                else if (!status.equals("STARTED_BEFORE")) throw new Fail(402, null, "Devam etmek için can gerekli");
                if (!status.equals("STARTED_BEFORE")) add(s, "livesUsed", 1);
                s.addProperty("waitingLife", false);
            }
            s.addProperty("mediaRequested", true);
            JsonObject out = new JsonObject();
            out.add("questionMedia", media(question(b, s), s));
            return out;
        }));
        // The next question; its answer time runs from here.
        b.route("GET", "/quiz/question", r -> call(b, r, p -> {
            JsonObject s = session(b, p, r), q = question(b, s), question = new JsonObject();
            if (s.get("waitingLife").getAsBoolean()) throw new Fail(409, null, "Önce devam edilmeli");
            s.addProperty("sentAt", System.currentTimeMillis());
            s.addProperty("mediaRequested", true);
            question.add("order", s.get("questionOrder"));
            question.add("text", q.get("text"));
            question.add("answers", q.get("answers"));
            question.add("answerTimeSeconds", q.get("answerTimeSeconds"));
            question.add("remainingExtraLives", s.get("remainingExtraLives"));
            question.addProperty("remainingProfileLives", number(player(b, p), "profileLives", 0));
            question.add("questionMedia", media(q, s));
            JsonObject out = new JsonObject();
            out.add("question", question);
            return out;
        }));
        // A null answer: the time ran out. A wrong one waits for going on; the last one ends the game.
        b.route("POST", "/quiz/answer", r -> call(b, r, p -> {
            JsonObject s = session(b, p, r);
            if (!s.has("sentAt")) throw new Fail(409, null, "Soru sorulmadı");
            JsonObject q = question(b, s);
            JsonElement given = r.json().getAsJsonObject().get("answer");
            boolean answered = given != null && !given.isJsonNull();
            boolean late = answered && System.currentTimeMillis() > s.get("sentAt").getAsLong() + (number(q, "answerTimeSeconds", 10) + 2) * 1000L;
            boolean correct = answered && !late && given.getAsInt() == q.get("correctAnswer").getAsInt();
            int order = s.get("questionOrder").getAsInt();
            if (correct) add(s, "score", number(q, "points", 10));
            s.addProperty("questionOrder", order + 1);
            s.addProperty("mediaRequested", false);
            s.addProperty("waitingLife", !correct);
            s.remove("sentAt");
            if (order + 1 >= s.getAsJsonArray("questionList").size()) finish(b, p, s);
            if (late) throw new Fail(400, 2, "Süren bitti");
            JsonObject out = new JsonObject();
            out.addProperty("question", order);
            out.addProperty("correct", correct);
            out.add("correctAnswer", q.get("correctAnswer"));
            out.add("score", s.get("score"));
            return out;
        }));
        b.route("POST", "/quiz/end", r -> call(b, r, p -> {
            JsonObject s = object(b, "quizSessions").getAsJsonObject(p);
            if (s == null) throw new Fail(404, 4, "Sonlandırılacak oyun bulunmuyor");
            JsonObject state = state(b, p, s);
            finish(b, p, s);
            return state;
        }));
        b.route("GET", "/quiz/statistics", r -> call(b, r, p -> {
            for (JsonObject score : scores(b, r.param("applicationId"))) {
                if (score.get("player").getAsString().equals(p)) return score;
            }
            JsonObject none = new JsonObject();
            none.addProperty("totalScore", 0);
            return none;
        }));
        // The quiz's ten best players.
        b.route("GET", "/quiz/leaderboard", r -> call(b, r, p -> {
            List<JsonObject> scores = scores(b, r.param("applicationId"));
            scores.sort((x, y) -> Integer.compare(y.get("totalScore").getAsInt(), x.get("totalScore").getAsInt()));
            JsonArray top = new JsonArray();
            scores.stream().limit(10).forEach(top::add);
            JsonObject board = new JsonObject();
            board.add("topGameScores", top);
            JsonArray out = new JsonArray();
            out.add(board);
            return out;
        }));
    }

    private static StubBackend.Response call(StubBackend b, StubBackend.Request r, Step step) {
        synchronized (b) {
            String player = null;
            for (JsonElement e : array(b, "tokens")) {
                JsonObject t = e.getAsJsonObject();
                if (t.get("token").getAsString().equals(r.header("Authorization"))) {
                    player = t.get("username") == null || t.get("username").isJsonNull() ? r.header("Device-Id") : t.get("username").getAsString();
                }
            }
            if (player == null || player.isEmpty()) return StubBackend.Response.status(401, "Yetkisiz");
            try {
                return StubBackend.Response.json(step.run(player));
            } catch (Fail f) {
                JsonObject error = new JsonObject();
                if (f.code != null) error.addProperty("errorCode", f.code);
                error.addProperty("message", f.getMessage());
                return new StubBackend.Response(f.status, "application/json; charset=utf-8", error.toString());
            }
        }
    }

    /** The running game; the order asked for, if any, must be its next question. */
    private static JsonObject session(StubBackend b, String p, StubBackend.Request r) throws Fail {
        JsonObject s = object(b, "quizSessions").getAsJsonObject(p);
        if (s == null) throw new Fail(404, null, "Süren oyun yok");
        if (r.param("order") != null && !r.param("order").equals(s.get("questionOrder").getAsString())) throw new Fail(409, null, "Soru sırası uyuşmuyor");
        return s;
    }

    private static JsonObject question(StubBackend b, JsonObject s) throws Fail {
        JsonArray ids = s.getAsJsonArray("questionList");
        int order = s.get("questionOrder").getAsInt();
        for (JsonElement q : array(b, "quizQuestions")) {
            if (order < ids.size() && q.getAsJsonObject().get("id").equals(ids.get(order))) return q.getAsJsonObject();
        }
        throw new Fail(404, null, "Soru bulunamadı");
    }

    private static JsonObject media(JsonObject q, JsonObject s) {
        JsonObject media = new JsonObject();
        media.add("order", s.get("questionOrder"));
        media.add("media", q.get("media"));
        media.add("questionType", q.get("questionType"));
        return media;
    }

    /** How a game stopped at a wrong answer goes on: casual games always (after an ad). */
    private static String lifeStatus(StubBackend b, String p, JsonObject s) {
        JsonObject game = null;
        for (JsonElement e : array(b, "quizGames")) {
            if (e.getAsJsonObject().get("id").equals(s.get("applicationId"))) game = e.getAsJsonObject().getAsJsonObject("game");
        }
        if (game == null || !"CHALLENGE_GAME".equals(game.get("gameType").getAsString())) return "STARTED_BEFORE";
        if (s.get("livesUsed").getAsInt() >= number(game, "maxLives", Integer.MAX_VALUE)) return "MAXLIVE_COUNT_EXCEEDED";
        if (s.get("remainingExtraLives").getAsInt() > 0) return "USE_GAME_LIFE";
        return number(player(b, p), "profileLives", 0) > 0 ? "USE_PROFILE_LIFE" : "NEED_LIFE";
    }

    private static JsonObject state(StubBackend b, String p, JsonObject s) {
        JsonObject state = s.deepCopy();
        state.addProperty("remainingProfileLives", number(player(b, p), "profileLives", 0));
        return state;
    }

    /** Ends the game: its score goes to the player's total in the quiz. */
    private static void finish(StubBackend b, String p, JsonObject s) {
        object(b, "quizSessions").remove(p);
        for (JsonObject score : scores(b, s.get("applicationId").getAsString())) {
            if (score.get("player").getAsString().equals(p)) {
                add(score, "totalScore", s.get("score").getAsInt());
                return;
            }
        }
        JsonObject score = new JsonObject();
        score.add("applicationId", s.get("applicationId"));
        score.addProperty("player", p);
        score.add("msisdn", s.has("msisdn") ? s.get("msisdn") : JsonNull.INSTANCE);
        score.add("totalScore", s.get("score"));
        JsonArray all = array(b, "quizScores");
        all.add(score);
        b.put("quizScores", all);
    }

    private static List<JsonObject> scores(StubBackend b, String applicationId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : array(b, "quizScores")) {
            if (e.getAsJsonObject().get("applicationId").getAsString().equals(applicationId)) out.add(e.getAsJsonObject());
        }
        return out;
    }

    private static JsonObject player(StubBackend b, String p) {
        JsonObject players = object(b, "quizPlayers");
        if (!players.has(p)) players.add(p, new JsonObject());
        JsonObject player = players.getAsJsonObject(p);
        if (!player.has("plays")) player.add("plays", new JsonObject());
        return player;
    }

    private static int plays(StubBackend b, String p, JsonObject game) {
        return number(player(b, p).getAsJsonObject("plays"), game.get("id").getAsString(), 0);
    }

    private static int number(JsonObject o, String key, int otherwise) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : otherwise;
    }

    private static void add(JsonObject o, String key, int delta) {
        o.addProperty(key, number(o, key, 0) + delta);
    }

    private static JsonArray array(StubBackend b, String name) {
        JsonElement e = b.get(name);
        return e == null ? new JsonArray() : e.getAsJsonArray();
    }

    private static JsonObject object(StubBackend b, String name) {
        if (b.get(name) == null) b.put(name, new JsonObject());
        return b.get(name).getAsJsonObject();
    }
}
