package backend;

// Stands in for the app's REST backend (not the real one): the ratings section (the filter lists
// of each sport and the ranked lists of athletes and players), computed from the results data
// (Results.java: "athletes", "competitions", "results", "organisers", "championships", "games").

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
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * No state of its own; the results data is read only.
 * <ul>
 * <li>A season is a calendar year: of a competition's date, of a championship stage's season.</li>
 * <li>Age: individual sports, the athlete's age in the competition's year (year - birthyear);
 * team sports, the age group of a stage (season - birthyear of the stage).</li>
 * <li>Personal ratings (1, 67, 69, 127, 135): the results matching the filters, each athlete's best
 * one, ranked by time (swimming, athletics), by the coefficient to the winner's time (skiing), by
 * points (skating), by the score of the object or the sum of all (gymnastics); ties share a place.
 * rating_type "top100-season" ranks the sport's latest season only, "top100-alltime" and
 * "top100-season-period" (and skiing, which sends no type) every season unless a year is given;
 * at most 100 rows.</li>
 * <li>Player ratings (23, 131, 132): the games of the stages matching season (given, else the
 * sport's latest), age group, organiser and championship, summed per player; sorted by the asked
 * field, descending unless sort=asc; 100 rows a page.</li>
 * <li>Filter keys: gymnastics styles "&lt;birthyear&gt;-&lt;style_id&gt;" (the age group and the
 * style), gymnastics objects "hoop", "ball", "clubs", "ribbon" (the order of "scores") and "all";
 * skiing types the results' style_key; distances in metres.</li>
 * </ul>
 */
public class Ratings {

    static final String[] OBJECTS = {"hoop", "ball", "clubs", "ribbon"};
    static final String[] OBJECT_NAMES = {"Обруч", "Мяч", "Булавы", "Лента"};
    static final int TOP = 100;

    public static void register(final Backend b) {
        // Athletics/Swimming/Gymnastics/Skiing/Soccer/Hokkey/BasketballParamsRequest: the filter
        // lists of the sport, from its results. The calendar's SwimmingParamsRequest gets the same
        // swimming reply (CalendarEvents' prefix route gives way to this one).
        b.route("/dict/get_params", new Handler() {
            @Override
            public Object handle(Request r) {
                int sport = r.intParam("sport_type_id", -1);
                ObjectNode o = Backend.mapper().createObjectNode();
                if (sport == 1 || sport == 67) {
                    ObjectNode styles = o.putObject("styles");
                    Map<Integer, String> names = new TreeMap<Integer, String>();
                    for (JsonNode res : results(b, sport)) names.put(res.path("style_id").asInt(), res.path("style").asText());
                    for (Map.Entry<Integer, String> e : names.entrySet()) styles.put(String.valueOf(e.getKey()), e.getValue());
                    ArrayNode ages = o.putArray("ages");
                    for (int age : ages(b, sport)) ages.add(age);
                } else if (sport == 135) {
                    ObjectNode styles = o.putObject("styles");
                    for (Map.Entry<String, String> e : gymnasticsStyles(b).entrySet()) styles.put(e.getKey(), e.getValue());
                } else if (sport == 69) {
                    ArrayNode seasons = o.putArray("seasons");
                    for (int year : seasons(b, sport)) seasons.addObject().put("season", year);
                    ObjectNode types = o.putObject("types");
                    ArrayNode ages = o.putArray("ages");
                    for (int age : ages(b, sport)) ages.addObject().put("age", age);
                    ArrayNode regions = o.putArray("regions");
                    Map<String, Integer> byTitle = new TreeMap<String, Integer>();
                    for (JsonNode res : results(b, sport)) {
                        types.put(res.path("style_key").asText(), res.path("style").asText());
                        JsonNode a = Results.athlete(b, res.path("athlete").asInt());
                        byTitle.put(a.path("region").asText(), a.path("region_id").asInt());
                    }
                    for (Map.Entry<String, Integer> e : byTitle.entrySet()) {
                        ObjectNode region = regions.addObject();
                        region.put("id", e.getValue());
                        region.put("title", e.getKey());
                    }
                } else if (sport == 23 || sport == 131 || sport == 132) {
                    ArrayNode seasons = o.putArray("seasons");
                    for (int year : seasons(b, sport)) seasons.addObject().put("season", year);
                    ArrayNode ages = o.putArray("ages");
                    TreeSet<Integer> set = new TreeSet<Integer>();
                    for (JsonNode[] st : stages(b, sport)) set.add(ageGroup(st[1]));
                    for (int age : set) ages.add(age);
                } else {
                    return Reply.error(404, "no params for sport " + sport);
                }
                return o;
            }
        });

        // Swimming/AthleticsDistancesRequest -> [{"id": metres, "name": "50 м"}] of the style.
        Handler distances = new Handler() {
            @Override
            public Object handle(Request r) {
                int sport = r.path().contains("swimming") ? 1 : 67;
                TreeSet<Integer> set = new TreeSet<Integer>();
                for (JsonNode res : results(b, sport)) {
                    if (res.path("style_id").asInt() == r.intParam("style_id", -1)) set.add(res.path("distance").asInt());
                }
                ArrayNode list = Backend.mapper().createArrayNode();
                for (int m : set) {
                    ObjectNode o = list.addObject();
                    o.put("id", m);
                    o.put("name", Results.distanceText(m));
                }
                return list;
            }
        };
        b.route("/dict/get_swimming_params", distances);
        b.route("/dict/get_athletics_params", distances);

        // GymnasticsObjectRequest -> {"hoop": "Обруч", ..., "all": "Многоборье"}: the objects
        // performed in the style.
        b.route("/dict/get_gymnastics_params", new Handler() {
            @Override
            public Object handle(Request r) {
                ObjectNode o = Backend.mapper().createObjectNode();
                String style = r.param("style_id", "");
                for (JsonNode res : results(b, 135)) {
                    if (!gymnasticsKey(b, res).equals(style)) continue;
                    for (int i = 0; i < OBJECTS.length; i++) {
                        if (!res.path("scores").path(i).isNull()) o.put(OBJECTS[i], OBJECT_NAMES[i]);
                    }
                    o.put("all", "Многоборье");
                }
                return o;
            }
        });

        // SkatingTypeRequest -> {"<id>": {"id", "title"}} (no type_id); SkatingRazrRequest
        // (style_id=0) -> [{"id", "title"}] of the type; SkatingProgramRequest (style_id = razr)
        // -> [{"id", "title"}] of the type and razr.
        b.route("/dict/get_skating_params", new Handler() {
            @Override
            public Object handle(Request r) {
                int type = r.intParam("type_id", -1);
                int razr = r.intParam("style_id", 0);
                String field = !r.has("type_id") ? "style" : razr == 0 ? "razr" : "program";
                Map<Integer, String> found = new TreeMap<Integer, String>();
                for (JsonNode res : results(b, 127)) {
                    if (r.has("type_id") && res.path("style_id").asInt() != type) continue;
                    if (razr != 0 && res.path("razr_id").asInt() != razr) continue;
                    found.put(res.path(field.equals("style") ? "style_id" : field + "_id").asInt(), res.path(field).asText());
                }
                ObjectNode map = Backend.mapper().createObjectNode();
                ArrayNode list = Backend.mapper().createArrayNode();
                for (Map.Entry<Integer, String> e : found.entrySet()) {
                    ObjectNode o = field.equals("style") ? map.putObject(String.valueOf(e.getKey())) : list.addObject();
                    o.put("id", e.getKey());
                    o.put("title", e.getValue());
                }
                return field.equals("style") ? map : list;
            }
        });

        // SoccerOrgsRequest / OrgsRequest -> [{"id", "title", "logo"}] of the sport's organisers.
        b.route("/dict/get_orgs_list", new Handler() {
            @Override
            public Object handle(Request r) {
                ArrayNode list = Backend.mapper().createArrayNode();
                for (JsonNode org : b.array("organisers")) {
                    if (Results.sportOf(org) == r.intParam("sport_type_id", -1)) list.add(entry(b, r, org, "org"));
                }
                return list;
            }
        });

        // SoccerChampsRequest / ChampsRequest -> [{"id", "title", "logo"}] of the organiser's
        // championships (org_id -1 or 0: of every organiser).
        b.route("/dict/get_champs_list", new Handler() {
            @Override
            public Object handle(Request r) {
                int org = r.intParam("org_id", -1);
                ArrayNode list = Backend.mapper().createArrayNode();
                for (JsonNode ch : b.array("championships")) {
                    if (Results.sportOf(ch) != r.intParam("sport_type_id", -1)) continue;
                    if (org > 0 && ch.path("organiser").asInt() != org) continue;
                    list.add(entry(b, r, ch, "champ"));
                }
                return list;
            }
        });

        // The eight XxxRatingRequests -> JsonPersonalRatingList or JsonCommandRatingList.
        b.route("/ratings/get_ratings", new Handler() {
            @Override
            public Object handle(Request r) {
                int sport = r.intParam("sport_type_id", -1);
                if (sport == 23 || sport == 131 || sport == 132) return players(b, r, sport);
                if (sport == 1 || sport == 67 || sport == 69 || sport == 127 || sport == 135) return athletes(b, r, sport);
                return Reply.error(404, "no ratings for sport " + sport);
            }
        });
    }

    // ------------------------------------------------------------------ personal ratings

    /** [{place, name, result, event_title, event_date}]: each matching athlete's best result. */
    static ArrayNode athletes(Backend b, Request r, int sport) {
        final Map<JsonNode, Double> value = new LinkedHashMap<JsonNode, Double>();
        Map<Integer, JsonNode> best = new LinkedHashMap<Integer, JsonNode>();
        int season = season(b, r, sport);
        for (JsonNode res : results(b, sport)) {
            JsonNode a = Results.athlete(b, res.path("athlete").asInt());
            if (!matches(b, r, sport, season, res, a)) continue;
            Double v = value(b, r, sport, res);
            if (v == null) continue;
            value.put(res, v);
            JsonNode old = best.get(a.path("id").asInt());
            if (old == null || v < value.get(old)) best.put(a.path("id").asInt(), res);
        }
        List<JsonNode> ranked = new ArrayList<JsonNode>(best.values());
        Collections.sort(ranked, new Comparator<JsonNode>() {
            @Override
            public int compare(JsonNode l, JsonNode c) {
                return Double.compare(value.get(l), value.get(c));
            }
        });
        ArrayNode list = Backend.mapper().createArrayNode();
        for (JsonNode res : ranked.subList(0, Math.min(TOP, ranked.size()))) {
            int place = 1;
            for (JsonNode other : ranked) {
                if (value.get(other) < value.get(res)) place++;
            }
            JsonNode c = Results.competition(b, res);
            ObjectNode o = list.addObject();
            o.put("place", place);
            o.put("name", Results.fullname(b, res.path("athlete").asInt()));
            o.put("result", resultText(b, sport, res, value.get(res)));
            o.put("event_title", c.path("title").asText());
            o.put("event_date", c.path("date").asText());
        }
        return list;
    }

    /** True when the result and its athlete pass every filter sent. */
    static boolean matches(Backend b, Request r, int sport, int season, JsonNode res, JsonNode a) {
        int year = year(Results.competition(b, res));
        if (season != -1 && year != season) return false;
        if (r.has("age") && year - a.path("birthyear").asInt() != r.intParam("age", -1)) return false;
        if (r.has("gender") && !a.path("gender").asText().equals(r.param("gender"))) return false;
        if (r.has("country") && a.path("country_id").asInt() != r.intParam("country", -1)) return false;
        if (r.has("city") && a.path("city_id").asInt() != r.intParam("city", -1)) return false;
        if (r.has("region") && a.path("region_id").asInt() != r.intParam("region", -1)) return false;
        if (r.has("type") && !res.path("style_key").asText().equals(r.param("type"))) return false;
        if (sport == 135) {
            if (r.has("style") && !gymnasticsKey(b, res).equals(r.param("style"))) return false;
        } else if (r.has("style") && res.path("style_id").asInt() != r.intParam("style", -1)) {
            return false;
        }
        for (String[] f : new String[][] {{"distance", "distance"}, {"length", "length"}, {"razr", "razr_id"},
                {"program", "program_id"}}) {
            if (r.has(f[0]) && res.path(f[1]).asInt() != r.intParam(f[0], -1)) return false;
        }
        return true;
    }

    /**
     * The value ranked by, less is better: seconds, the skiing coefficient, minus the points;
     * null for a gymnastics object not performed.
     */
    static Double value(Backend b, Request r, int sport, JsonNode res) {
        if (sport == 69) return Results.coef(b, res);
        if (sport == 135 && r.has("object") && !r.param("object").equals("all")) {
            for (int i = 0; i < OBJECTS.length; i++) {
                if (OBJECTS[i].equals(r.param("object"))) {
                    JsonNode score = res.path("scores").path(i);
                    return score.isNumber() ? -score.asDouble() : null;
                }
            }
            return null;
        }
        return Results.rankValue(b, res);
    }

    static String resultText(Backend b, int sport, JsonNode res, double value) {
        if (sport == 135) return String.format(Locale.US, "%.2f", -value);
        if (sport == 69) {
            return String.format(Locale.US, "%.2f", value) + " / " + res.path("result").asText() + " / "
                    + Results.distanceText(res.path("distance").asInt());
        }
        return res.path("result").asText();
    }

    /** The season a personal rating ranks: the year sent, the latest for "top100-season", else all (-1). */
    static int season(Backend b, Request r, int sport) {
        if (r.has("year")) return r.intParam("year", -1);
        if ("top100-season".equals(r.param("rating_type"))) return seasons(b, sport).first();
        return -1;
    }

    /** "&lt;birthyear&gt;-&lt;style_id&gt;" -> "&lt;style&gt;", in key order. */
    static Map<String, String> gymnasticsStyles(Backend b) {
        Map<String, String> styles = new TreeMap<String, String>();
        for (JsonNode res : results(b, 135)) styles.put(gymnasticsKey(b, res), res.path("style").asText());
        return styles;
    }

    static String gymnasticsKey(Backend b, JsonNode res) {
        return Results.athlete(b, res.path("athlete").asInt()).path("birthyear").asInt() + "-" + res.path("style_id").asInt();
    }

    // ------------------------------------------------------------------ player ratings

    /**
     * [{firstname, lastname, steam, score, games, minutes_per_game, score_per_game, yellow_cards,
     * red_cards}] of the players of the matching games.
     */
    static ArrayNode players(Backend b, Request r, int sport) {
        int season = r.has("year") ? r.intParam("year", -1) : seasons(b, sport).isEmpty() ? -1 : seasons(b, sport).first();
        List<Integer> stages = new ArrayList<Integer>();
        for (JsonNode[] st : stages(b, sport)) {
            if (st[1].path("season").asInt() != season) continue;
            if (r.has("age") && ageGroup(st[1]) != r.intParam("age", -1)) continue;
            if (r.has("org") && st[0].path("organiser").asInt() != r.intParam("org", -1)) continue;
            if (r.has("champ") && st[0].path("id").asInt() != r.intParam("champ", -1)) continue;
            stages.add(st[1].path("id").asInt());
        }
        Map<Integer, ObjectNode> rows = new LinkedHashMap<Integer, ObjectNode>();
        for (JsonNode game : b.array("games")) {
            if (!stages.contains(game.path("stage").asInt())) continue;
            for (String side : new String[] {"home", "guest"}) {
                for (JsonNode p : game.path(side + "_players")) {
                    int id = p.path("athlete").asInt();
                    JsonNode a = Results.athlete(b, id);
                    if (r.has("gender") && !a.path("gender").asText().equals(r.param("gender"))) continue;
                    ObjectNode row = rows.get(id);
                    if (row == null) {
                        row = Backend.mapper().createObjectNode();
                        row.put("firstname", a.path("firstname").asText());
                        row.put("lastname", a.path("lastname").asText());
                        rows.put(id, row);
                    }
                    ObjectNode line = Results.playerLine(game, id);
                    row.put("steam", Backend.find(b.array("teams"), "id", game.path(side).asInt()).path("name").asText());
                    row.put("score", row.path("score").asInt() + line.path("score").asInt());
                    row.put("games", row.path("games").asInt() + 1);
                    row.put("minutes", row.path("minutes").asInt() + line.path("minutes").asInt());
                    row.put("yellow_cards", row.path("yellow_cards").asInt() + line.path("yellowcards").asInt());
                    row.put("red_cards", row.path("red_cards").asInt() + line.path("redcards").asInt());
                }
            }
        }
        List<ObjectNode> list = new ArrayList<ObjectNode>(rows.values());
        for (ObjectNode row : list) {
            double games = row.path("games").asInt();
            row.put("minutes_per_game", String.format(Locale.US, "%.1f", row.remove("minutes").asInt() / games));
            row.put("score_per_game", String.format(Locale.US, "%.1f", row.path("score").asInt() / games));
        }
        final String field = r.param("field", "score");
        final int sign = "asc".equals(r.param("sort")) ? 1 : -1;
        Collections.sort(list, new Comparator<ObjectNode>() {
            @Override
            public int compare(ObjectNode l, ObjectNode c) {
                int by = Double.compare(l.path(field).asDouble(), c.path(field).asDouble()) * sign;
                if (by == 0) by = c.path("score").asInt() - l.path("score").asInt();
                return by != 0 ? by : l.path("lastname").asText().compareTo(c.path("lastname").asText());
            }
        });
        int from = Math.min(list.size(), Math.max(0, r.intParam("page", 0)) * TOP);
        ArrayNode page = Backend.mapper().createArrayNode();
        for (ObjectNode row : list.subList(from, Math.min(list.size(), from + TOP))) page.add(row);
        return page;
    }

    /** [championship, stage] of the sport's stages that have games. */
    static List<JsonNode[]> stages(Backend b, int sport) {
        List<JsonNode[]> list = new ArrayList<JsonNode[]>();
        for (JsonNode ch : b.array("championships")) {
            if (Results.sportOf(ch) != sport) continue;
            for (JsonNode st : ch.path("stages")) {
                if (Backend.find(b.array("games"), "stage", st.path("id").asInt()) != null) list.add(new JsonNode[] {ch, st});
            }
        }
        return list;
    }

    static int ageGroup(JsonNode stage) {
        return stage.path("season").asInt() - stage.path("birthyear").asInt();
    }

    // ------------------------------------------------------------------ helpers

    /** The results of the sport's competitions, in data order. */
    static List<JsonNode> results(Backend b, int sport) {
        List<JsonNode> list = new ArrayList<JsonNode>();
        for (JsonNode res : b.array("results")) {
            JsonNode c = Results.competition(b, res);
            if (c != null && Results.sportOf(c) == sport) list.add(res);
        }
        return list;
    }

    /** The sport's seasons, latest first: competition years, or the seasons of stages with games. */
    static TreeSet<Integer> seasons(Backend b, int sport) {
        TreeSet<Integer> set = new TreeSet<Integer>(Collections.reverseOrder());
        for (JsonNode res : results(b, sport)) set.add(year(Results.competition(b, res)));
        for (JsonNode[] st : stages(b, sport)) set.add(st[1].path("season").asInt());
        return set;
    }

    /** The athletes' ages in the years of their results, youngest first. */
    static TreeSet<Integer> ages(Backend b, int sport) {
        TreeSet<Integer> set = new TreeSet<Integer>();
        for (JsonNode res : results(b, sport)) {
            set.add(year(Results.competition(b, res)) - Results.athlete(b, res.path("athlete").asInt()).path("birthyear").asInt());
        }
        return set;
    }

    static int year(JsonNode competition) {
        return Integer.parseInt(competition.path("date").asText().substring(0, 4));
    }

    /** {id, title, logo} of an organiser or a championship. */
    static ObjectNode entry(Backend b, Request r, JsonNode n, String kind) {
        ObjectNode o = Backend.mapper().createObjectNode();
        o.put("id", n.path("id").asInt());
        o.put("title", n.path("title").asText());
        o.put("logo", Results.logoUrl(b, r, kind, n.path("id").asInt()));
        return o;
    }
}
