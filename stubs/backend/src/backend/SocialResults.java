package backend;

// Stands in for the app's REST backend (not the real one): a user's results in the social part
// (the profile's results, ratings, records and positions tabs), computed from the results data.

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * State used:
 * <ul>
 * <li>"user_athletes" [{"user_id", "athlete"}]: more ties of users to athletes, besides the
 * "athletes" a user claimed at registration (SocialAccount). A user's results are those of the
 * tied athletes of the user's sport (the "sport_type_id" of the user; the app reads the rows by
 * the profile's sport).</li>
 * <li>read only: "users", "athletes", "competitions", "results", "games", "teams",
 * "championships" (Results), "countries", "sporttypes", "rating_types".</li>
 * </ul>
 * Rules: places are those of Results.place() (one competition, discipline and gender). Swimming
 * ratings rank each athlete's best result per style and distance in one pool length among the
 * athletes of the chosen country and the user's gender, in a period: rating type
 * "top100-season" the latest year with results of the sport, "top100-season-period" the years
 * before it, "top100-alltime" every year; place and total count the user among them. Records
 * are the user's best results per style and distance in one pool length. Skiing positions give
 * per style and distance the user's best time over the best time of the chosen country's skiers
 * of the user's gender (the user included).
 * Result rows: sport_name is the style with the distance (1, 67, 69; athletics also the round),
 * skating the style and program; a game row carries the game's "id", which the score tap opens.
 */
public class SocialResults {

    static final String HOST = "api.service.example";

    public static void register(final Backend b) {
        // ResultRequest -> the tied athletes' results (individual sports, newest event first) or
        // games (team sports, newest first).
        b.route(HOST, "/social/get_user_results", new Handler() {
            @Override
            public Object handle(Request r) {
                JsonNode user = user(b, r);
                if (user == null) return Reply.error(404, "no user");
                int sport = user.path("sport_type_id").asInt();
                ArrayNode list = Backend.mapper().createArrayNode();
                for (JsonNode a : athletes(b, user)) {
                    if (sport == 23 || sport == 131 || sport == 132) {
                        games(b, r, a, list);
                    } else {
                        for (JsonNode res : Results.results(b, a)) list.add(result(b, res, sport));
                    }
                }
                Results.sort(list, list.size() > 0 && list.get(0).has("event_date") ? "event_date" : "date", true);
                return list;
            }
        });

        // Swimming/SkiingRatingsParamsRequest -> {"countries"} of the sport's athletes, and for
        // swimming the rating "types" of the sport and the pool "length"s the user swam in.
        b.route(HOST, "/social/get_user_ratings_params", new Handler() {
            @Override
            public Object handle(Request r) {
                JsonNode user = user(b, r);
                if (user == null) return Reply.error(404, "no user");
                int sport = user.path("sport_type_id").asInt();
                ObjectNode o = Backend.mapper().createObjectNode();
                ObjectNode countries = o.putObject("countries");
                for (JsonNode c : b.array("countries")) {
                    if (!ranked(b, sport, c.path("id").asInt(), null).isEmpty()) {
                        countries.put(c.path("id").asText(), c.path("title").asText());
                    }
                }
                if (sport == 1) {
                    ObjectNode types = o.putObject("types");
                    JsonNode st = Backend.find(b.array("sporttypes"), "id", sport);
                    for (JsonNode t : st.path("rating_types")) {
                        types.put(t.asText(), b.object("rating_types").path(t.asText()).path("title").asText());
                    }
                    ObjectNode length = o.putObject("length");
                    for (JsonNode a : athletes(b, user)) {
                        for (JsonNode res : Results.results(b, a)) {
                            int l = res.path("length").asInt();
                            if (l > 0) length.put(String.valueOf(l), l + "м");
                        }
                    }
                }
                return o;
            }
        });

        // RatingsRequest -> swimming (type, country_id, length): [{sport_name, length,
        // sport_params, result, place, total_places}]; skiing (country): [{sport_name, coef}].
        b.route(HOST, "/social/get_user_ratings", new Handler() {
            @Override
            public Object handle(Request r) {
                JsonNode user = user(b, r);
                if (user == null) return Reply.error(404, "no user");
                int sport = user.path("sport_type_id").asInt();
                if (sport == 69) return positions(b, user, r.intParam("country", -1));
                String type = r.param("type", "");
                if (!Backend.find(b.array("sporttypes"), "id", sport).path("rating_types").toString()
                        .contains("\"" + type + "\"")) {
                    return Reply.error(404, "no rating type " + type);
                }
                return ratings(b, user, type, r.intParam("country_id", -1), r.intParam("length", -1));
            }
        });

        // SwimmingRecordsRequest -> [{sport_name, sport_params, result}] of one pool length.
        b.route(HOST, "/social/get_user_records", new Handler() {
            @Override
            public Object handle(Request r) {
                JsonNode user = user(b, r);
                if (user == null) return Reply.error(404, "no user");
                ArrayNode list = Backend.mapper().createArrayNode();
                for (JsonNode a : athletes(b, user)) {
                    for (JsonNode res : best(b, Results.results(b, a), r.intParam("length", -1), null).values()) {
                        ObjectNode o = list.addObject();
                        o.put("sport_name", res.path("style").asText());
                        o.put("sport_params", Results.distanceText(res.path("distance").asInt()));
                        o.put("result", Results.resultText(b, res));
                    }
                }
                return list;
            }
        });
    }

    static JsonNode user(Backend b, Request r) {
        return Backend.find(b.array("users"), "id", r.param("user_id"));
    }

    /** The athletes tied to the user ("athletes" of the user, then "user_athletes") of the user's sport. */
    static List<JsonNode> athletes(Backend b, JsonNode user) {
        List<Integer> ids = new ArrayList<Integer>();
        for (JsonNode id : user.path("athletes")) ids.add(id.asInt());
        for (JsonNode t : b.array("user_athletes")) {
            if (t.path("user_id").asInt() == user.path("id").asInt()) ids.add(t.path("athlete").asInt());
        }
        List<JsonNode> list = new ArrayList<JsonNode>();
        for (int id : ids) {
            JsonNode a = Results.athlete(b, id);
            if (a != null && !list.contains(a) && Results.sportOf(a) == user.path("sport_type_id").asInt()) list.add(a);
        }
        return list;
    }

    /** One row of an individual sport: place, sport_name, sport_params, result, event. */
    static ObjectNode result(Backend b, JsonNode res, int sport) {
        JsonNode c = Results.competition(b, res);
        ObjectNode o = Backend.mapper().createObjectNode();
        String distance = Results.distanceText(res.path("distance").asInt());
        String name = res.path("style").asText();
        if (sport == 1 || sport == 67 || sport == 69) name += " " + distance;
        if (sport == 67) name += ", " + res.path("round").asText().toLowerCase(Results.RU);
        if (sport == 127) name += ". " + res.path("program").asText();
        o.put("place", Results.place(b, res));
        o.put("sport_name", name);
        if (sport == 1) o.put("sport_params", "бассейн " + res.path("length").asInt() + " м");
        if (sport == 67 || sport == 69) o.put("sport_params", distance);
        o.put("result", Results.resultText(b, res));
        o.put("event_title", c.path("title").asText());
        o.put("event_date", c.path("date").asText());
        if (sport == 69) {
            o.put("coef", String.format(Locale.US, "%.2f", Results.coef(b, res)));
            o.put("lag", Results.lag(b, res));
        }
        if (sport == 135) {
            ObjectNode scores = o.putObject("results_list");
            String[] objects = {"Обруч", "Мяч", "Булавы", "Лента"};
            for (int i = 0; i < objects.length; i++) {
                if (!res.path("scores").path(i).isNull()) scores.put(objects[i], res.path("scores").path(i).asText());
            }
        }
        return o;
    }

    /** The games an athlete played in, with the player's line (JsonBasketball/Soccer/HokkeyResult). */
    static void games(Backend b, Request r, JsonNode a, ArrayNode list) {
        int id = a.path("id").asInt();
        for (JsonNode game : b.array("games")) {
            if (Results.side(game, id).isEmpty()) continue;
            ObjectNode g = Results.shortGame(b, r, game);
            ObjectNode line = Results.playerLine(game, id);
            g.put("championship_title", Results.champTitle(b, game));
            int sport = Results.sportOf(game);
            if (sport == 23) {
                g.put("score", line.path("score").asInt());
                g.put("twopoints", line.path("twopoint").asInt());
                g.put("threepoints", line.path("threepoint").asInt());
                g.put("penalty", line.path("penalty").asInt());
                g.put("turnover", line.path("turnover").asInt());
                g.put("rebound", line.path("rebound").asInt());
                g.put("foul", line.path("foul").asInt());
            } else {
                g.put("goals", line.path("goals").asInt());
            }
            if (sport == 131) {
                g.put("yellowcards", line.path("yellowcards").asInt());
                g.put("redcards", line.path("redcards").asInt());
                g.put("minutest", line.path("minutes").asInt());
            }
            if (sport == 132) {
                g.put("goalpasses", line.path("goalpasses").asInt());
                g.put("fouls", line.path("fouls").asInt());
            }
            list.add(g);
        }
    }

    /** Best result per style and distance (in one pool length unless -1) among results of a year filter. */
    static Map<String, JsonNode> best(Backend b, List<JsonNode> results, int length, int[] years) {
        Map<String, JsonNode> best = new LinkedHashMap<String, JsonNode>();
        List<JsonNode> sorted = new ArrayList<JsonNode>(results);
        Collections.sort(sorted, new Comparator<JsonNode>() {
            @Override
            public int compare(JsonNode l, JsonNode r) {
                int c = l.path("style_id").asInt() - r.path("style_id").asInt();
                return c != 0 ? c : l.path("distance").asInt() - r.path("distance").asInt();
            }
        });
        for (JsonNode res : sorted) {
            if (length != -1 && res.path("length").asInt() != length) continue;
            if (years != null) {
                int year = Integer.parseInt(Results.competition(b, res).path("date").asText().substring(0, 4));
                if (year < years[0] || year > years[1]) continue;
            }
            String key = res.path("style_id").asInt() + "/" + res.path("distance").asInt();
            if (!best.containsKey(key) || Results.rankValue(b, res) < Results.rankValue(b, best.get(key))) {
                best.put(key, res);
            }
        }
        return best;
    }

    /** The athletes of a sport with results, of a country (and gender unless null). */
    static List<JsonNode> ranked(Backend b, int sport, int country, String gender) {
        List<JsonNode> list = new ArrayList<JsonNode>();
        for (JsonNode a : b.array("athletes")) {
            if (Results.sportOf(a) == sport && a.path("country_id").asInt() == country
                    && (gender == null || a.path("gender").asText().equals(gender))
                    && !Results.results(b, a).isEmpty()) {
                list.add(a);
            }
        }
        return list;
    }

    static ArrayNode ratings(Backend b, JsonNode user, String type, int country, int length) {
        int last = 0;
        for (JsonNode c : b.array("competitions")) {
            if (Results.sportOf(c) == 1) last = Math.max(last, Integer.parseInt(c.path("date").asText().substring(0, 4)));
        }
        int[] years = type.equals("top100-season") ? new int[] {last, last}
                : type.equals("top100-season-period") ? new int[] {0, last - 1} : new int[] {0, last};
        ArrayNode list = Backend.mapper().createArrayNode();
        for (JsonNode a : athletes(b, user)) {
            List<JsonNode> rivals = ranked(b, 1, country, a.path("gender").asText());
            rivals.remove(a);
            for (Map.Entry<String, JsonNode> e : best(b, Results.results(b, a), length, years).entrySet()) {
                double mine = Results.rankValue(b, e.getValue());
                int place = 1;
                int total = 1;
                for (JsonNode o : rivals) {
                    JsonNode theirs = best(b, Results.results(b, o), length, years).get(e.getKey());
                    if (theirs == null) continue;
                    total++;
                    if (Results.rankValue(b, theirs) < mine) place++;
                }
                if (place > 100) continue;
                ObjectNode row = list.addObject();
                row.put("sport_name", e.getValue().path("style").asText());
                row.put("length", length);
                row.put("sport_params", Results.distanceText(e.getValue().path("distance").asInt()));
                row.put("result", Results.resultText(b, e.getValue()));
                row.put("place", place);
                row.put("total_places", total);
            }
        }
        return list;
    }

    static ArrayNode positions(Backend b, JsonNode user, int country) {
        ArrayNode list = Backend.mapper().createArrayNode();
        for (JsonNode a : athletes(b, user)) {
            List<JsonNode> skiers = ranked(b, 69, country, a.path("gender").asText());
            if (!skiers.contains(a)) skiers.add(a);
            for (Map.Entry<String, JsonNode> e : best(b, Results.results(b, a), -1, null).entrySet()) {
                double top = Double.MAX_VALUE;
                for (JsonNode o : skiers) {
                    JsonNode theirs = best(b, Results.results(b, o), -1, null).get(e.getKey());
                    if (theirs != null) top = Math.min(top, Results.rankValue(b, theirs));
                }
                ObjectNode row = list.addObject();
                row.put("sport_name", e.getValue().path("style").asText() + " "
                        + Results.distanceText(e.getValue().path("distance").asInt()));
                row.put("coef", String.format(Locale.US, "%.2f", Results.rankValue(b, e.getValue()) / top));
            }
        }
        return list;
    }
}
