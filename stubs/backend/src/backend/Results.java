package backend;

// Stands in for the app's REST backend (not the real one): the results section (search, a team's
// championships and roster, tournament tables, match protocols, an athlete's events, results and
// records), computed from the results data below.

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
 * The results data (top-level sections of data.json; other areas read them):
 * <ul>
 * <li>"athletes" [{id, firstname, lastname, birthyear, gender "male"|"female", sport_type_id,
 * country_id, city_id (of "countries"/"cities"), region_id, region, school_name}]: every sportsman,
 * of the individual sports and the players of the team sports.</li>
 * <li>"competitions" [{id, sport_type_id, title, date "yyyy-MM-dd", country_id, city_id}]: the
 * events of the individual sports (1, 67, 69, 127, 135).</li>
 * <li>"results" [{id, athlete, competition, style_id, style, ...}]: one start of an athlete; by
 * sport: swimming (1) distance (m), length (pool, m), result "m:ss.ss"|"ss.ss"; athletics (67)
 * distance, round ("Забег"/"Финал"), result; skiing (69) style_key, distance, result "m:ss.s";
 * skating (127) razr_id, razr, program_id, program, result (points); gymnastics (135) scores
 * [hoop, ball, clubs, ribbon] (null: not performed), the result is their sum. Places, skiing
 * coefficients and lags are computed (place(), coef(), lag()): the athletes of one competition,
 * style, distance, pool, round, razr, program and gender are ranked by time (1, 67, 69) or points
 * (127, 135).</li>
 * <li>"teams" [{id, sport_type_id, name, country_id, city_id, color, mark}]: logos are generated
 * from the colours (logoUrl()).</li>
 * <li>"organisers" [{id, sport_type_id, title, color, mark}].</li>
 * <li>"championships" [{id, sport_type_id, organiser, title, color, mark, stages: [{id, title,
 * season, birthyear, groups: [{id, name, playoff, teams: [team ids]}], applications: [{id, team,
 * coaches: [{firstname, lastname}], players: [athlete ids]}]}]}]: a stage (the app's "passage")
 * is one season and birth year of a championship.</li>
 * <li>"games" [{id, sport_type_id, stage, group, date "yyyy-MM-dd HH:mm:ss", home, guest (team
 * ids), home_players, guest_players, events}]: players are [{athlete, minutes}], for basketball
 * also per-quarter arrays twopoint, threepoint, penalty (made) and rebound, turnover, foul; events
 * (soccer 131, hockey 132) [{type "goal"|"goalpass"|"enter"|"yellow"|"red"|"penalty", athlete,
 * time (minute), minutes (penalty)}]. Scores, periods (basketball 4 x 10, hockey 3 x 20 minutes)
 * and tables are computed (score(), playerLine(), standings()).</li>
 * <li>read only: "users" (account area: id, firstname, lastname, avatar, sport_type_id),
 * "countries", "cities".</li>
 * </ul>
 */
public class Results {

    static final Locale RU = new Locale("ru");

    public static void register(final Backend b) {
        // SearchRequest -> JsonSearchResults {"people", "users", "teams"} of the sport whose names
        // hold every word of the text.
        b.route("/results/search", new Handler() {
            @Override
            public Object handle(Request r) {
                int sport = r.intParam("sport_type_id", -1);
                String text = r.param("text", "");
                ObjectNode o = Backend.mapper().createObjectNode();
                ArrayNode people = o.putArray("people");
                for (JsonNode a : b.array("athletes")) {
                    if (sportOf(a) == sport && matches(text, a.path("firstname").asText(), a.path("lastname").asText())) {
                        people.add(person(b, a));
                    }
                }
                ArrayNode users = o.putArray("users");
                for (JsonNode u : b.array("users")) {
                    if (u.path("sport_type_id").asInt() == sport
                            && matches(text, u.path("firstname").asText(), u.path("lastname").asText())) {
                        ObjectNode user = users.addObject();
                        user.put("id", u.path("id").asInt());
                        user.put("firstname", u.path("firstname").asText());
                        user.put("lastname", u.path("lastname").asText());
                        user.put("avatar", b.fileUrl(r, u.has("avatar") ? u.path("avatar").asText() : "ava_default.png"));
                    }
                }
                ArrayNode teams = o.putArray("teams");
                for (JsonNode t : b.array("teams")) {
                    if (sportOf(t) == sport && matches(text, t.path("name").asText())) teams.add(team(b, r, t));
                }
                return o;
            }
        });

        // TeamChampsRequest -> JsonTeamChamps {"team", "champs": one per stage the team applied to}.
        b.route("/results/get_team_champs", new Handler() {
            @Override
            public Object handle(Request r) {
                JsonNode team = Backend.find(b.array("teams"), "id", r.intParam("team_id", -1));
                if (team == null) return Reply.error(404, "no team");
                ObjectNode o = Backend.mapper().createObjectNode();
                o.put("team", team(b, r, team));
                ArrayNode champs = o.putArray("champs");
                for (JsonNode ch : b.array("championships")) {
                    for (JsonNode st : ch.path("stages")) {
                        for (JsonNode app : st.path("applications")) {
                            if (app.path("team").asInt() == team.path("id").asInt()) champs.add(champ(ch, st, app));
                        }
                    }
                }
                sort(champs, "season", true);
                return o;
            }
        });

        // TeamApplicationRequest -> JsonTeamApplication {"team", "champ", "members", "roles"}.
        b.route("/results/get_team_application", new Handler() {
            @Override
            public Object handle(Request r) {
                int id = r.intParam("application_id", -1);
                for (JsonNode ch : b.array("championships")) {
                    for (JsonNode st : ch.path("stages")) {
                        JsonNode app = Backend.find((ArrayNode) st.path("applications"), "id", id);
                        if (app == null) continue;
                        ObjectNode o = Backend.mapper().createObjectNode();
                        o.put("team", team(b, r, Backend.find(b.array("teams"), "id", app.path("team").asInt())));
                        o.put("champ", champ(ch, st, app));
                        ObjectNode members = o.putObject("members");
                        members.put("coaches", app.path("coaches"));
                        ArrayNode players = members.putArray("players");
                        for (JsonNode p : app.path("players")) {
                            JsonNode a = athlete(b, p.asInt());
                            ObjectNode pl = players.addObject();
                            pl.put("firstname", a.path("firstname").asText());
                            pl.put("lastname", a.path("lastname").asText());
                        }
                        ObjectNode roles = o.putObject("roles");
                        roles.put("coaches", "Тренеры");
                        roles.put("players", "Игроки");
                        return o;
                    }
                }
                return Reply.error(404, "no application");
            }
        });

        // PassageGamesRequest -> JsonPassageGames: the stage's groups, teams in table order with
        // goal difference and points, and the games with their scores.
        b.route("/results/get_team_passage_games", new Handler() {
            @Override
            public Object handle(Request r) {
                int id = r.intParam("passage_id", -1);
                for (JsonNode ch : b.array("championships")) {
                    for (JsonNode st : ch.path("stages")) {
                        if (st.path("id").asInt() != id) continue;
                        ObjectNode o = Backend.mapper().createObjectNode();
                        o.put("passage_id", id);
                        o.put("season", st.path("season").asInt());
                        o.put("champ_id", ch.path("id").asInt());
                        ArrayNode data = o.putArray("champ_data");
                        for (JsonNode g : st.path("groups")) {
                            ObjectNode group = data.addObject();
                            group.put("id", g.path("id").asInt());
                            group.put("name", g.path("name").asText());
                            group.put("playoff", g.path("playoff").asBoolean());
                            ArrayNode teams = group.putArray("teams");
                            for (Map.Entry<Integer, int[]> e : standings(b, g).entrySet()) {
                                ObjectNode t = teams.addObject();
                                t.put("id", e.getKey());
                                t.put("name", Backend.find(b.array("teams"), "id", e.getKey()).path("name").asText());
                                t.put("goals_minus_ungoals", e.getValue()[1] - e.getValue()[2]);
                                t.put("score", e.getValue()[0]);
                            }
                            ArrayNode games = group.putArray("games");
                            for (JsonNode game : groupGames(b, g)) {
                                int[] s = score(game);
                                ObjectNode gm = games.addObject();
                                gm.put("id", game.path("id").asInt());
                                gm.put("home_id", game.path("home").asInt());
                                gm.put("guest_id", game.path("guest").asInt());
                                gm.put("result_home", s[0]);
                                gm.put("result_guest", s[1]);
                            }
                        }
                        return o;
                    }
                }
                return Reply.error(404, "no passage");
            }
        });

        // Basketball/Soccer/HokkeyProtocolRequest -> JsonBasketballMatch / JsonSoccerMatch /
        // JsonHokkeyMatch: the hat, "goals" (periods, or the soccer scorers) and both rosters.
        b.route("/results/get_team_game", new Handler() {
            @Override
            public Object handle(Request r) {
                JsonNode game = Backend.find(b.array("games"), "id", r.intParam("game_id", -1));
                int sport = r.intParam("sport_type_id", -1);
                if (game == null || sportOf(game) != sport) return Reply.error(404, "no game");
                ObjectNode o = shortGame(b, r, game);
                JsonNode[] stage = stage(b, game.path("stage").asInt());
                o.put("season", stage[1].path("season").asInt());
                o.put("birthyear", stage[1].path("birthyear").asText());
                ObjectNode goals = o.putObject("goals");
                for (String side : new String[] {"home", "guest"}) {
                    ArrayNode list = o.putArray(side + "_team_list");
                    for (JsonNode p : game.path(side + "_players")) {
                        int id = p.path("athlete").asInt();
                        ObjectNode pl = list.addObject();
                        pl.put("fullname", fullname(b, id));
                        if (sport == 23) {
                            ObjectNode line = playerLine(game, id);
                            line.put("timeamount", p.path("minutes").asInt() + ":00");
                            pl.put("events", line);
                        } else {
                            ArrayNode events = pl.putArray("events");
                            for (JsonNode e : game.path("events")) {
                                if (e.path("athlete").asInt() != id) continue;
                                ObjectNode ev = events.addObject();
                                ev.put("type", e.path("type").asText());
                                ev.put("time", e.path("time").asInt());
                            }
                        }
                    }
                    if (sport == 131) {
                        ArrayNode authors = goals.putArray(side);
                        for (JsonNode e : game.path("events")) {
                            if (e.path("type").asText().equals("goal") && side(game, e.path("athlete").asInt()).equals(side)) {
                                authors.addObject().put("fullname", fullname(b, e.path("athlete").asInt()));
                            }
                        }
                    } else {
                        int[] periods = periods(game, side);
                        ObjectNode per = goals.putObject(side);
                        for (int i = 0; i < periods.length; i++) per.put("period" + (i + 1), periods[i]);
                    }
                }
                return o;
            }
        });

        // PersonalResultsRequest / PersonalTeamResultsRequest: section events, results or records.
        b.route("/results/get_people_data", new Handler() {
            @Override
            public Object handle(Request r) {
                JsonNode a = athlete(b, r.intParam("people_id", -1));
                int sport = r.intParam("sport_type_id", -1);
                String section = r.param("section", "");
                if (a != null && sportOf(a) != sport) a = null;
                if (section.equals("events")) return events(b, a);
                if (section.equals("records")) return records(b, a);
                if (section.equals("results")) {
                    if (sport == 23 || sport == 131 || sport == 132) return teamResults(b, r, a);
                    return personalResults(b, a);
                }
                return Reply.error(404, "no section " + section);
            }
        });

        // Logos: res_team_<id>.png, res_champ_<id>.png, res_org_<id>.png from their colours.
        b.routePrefix("/files/res_", new Handler() {
            @Override
            public Object handle(Request r) {
                String name = r.path().substring("/files/res_".length());
                String[] p = name.replace(".png", "").split("_");
                String section = p[0].equals("team") ? "teams" : p[0].equals("champ") ? "championships" : "organisers";
                JsonNode n = p.length == 2 ? Backend.find(b.array(section), "id", p[1]) : null;
                if (n == null) return Reply.error(404, "no file " + name);
                return Reply.bytes("image/png", Backend.png(96, 96, rgb(n.path("color").asText()), rgb(n.path("mark").asText())));
            }
        });
    }

    // ------------------------------------------------------------------ for other areas too

    /** URL of a generated logo: kind "team", "champ" or "org". */
    public static String logoUrl(Backend b, Request r, String kind, int id) {
        return b.fileUrl(r, "res_" + kind + "_" + id + ".png");
    }

    public static ObjectNode athlete(Backend b, int id) {
        return Backend.find(b.array("athletes"), "id", id);
    }

    public static String fullname(Backend b, int athleteId) {
        JsonNode a = athlete(b, athleteId);
        return a == null ? "" : a.path("firstname").asText() + " " + a.path("lastname").asText();
    }

    /** JsonPerson: id, firstname, lastname, birthyear, country_name, city_name. */
    public static ObjectNode person(Backend b, JsonNode a) {
        ObjectNode o = Backend.mapper().createObjectNode();
        o.put("id", a.path("id").asInt());
        o.put("firstname", a.path("firstname").asText());
        o.put("lastname", a.path("lastname").asText());
        o.put("birthyear", a.path("birthyear").asInt());
        o.put("country_name", title(b, "countries", a.path("country_id").asInt()));
        o.put("city_name", title(b, "cities", a.path("city_id").asInt()));
        return o;
    }

    /** JsonTeam: id, name, logo, country_name, city_name. */
    public static ObjectNode team(Backend b, Request r, JsonNode t) {
        ObjectNode o = Backend.mapper().createObjectNode();
        o.put("id", t.path("id").asInt());
        o.put("name", t.path("name").asText());
        o.put("logo", logoUrl(b, r, "team", t.path("id").asInt()));
        o.put("country_name", title(b, "countries", t.path("country_id").asInt()));
        o.put("city_name", title(b, "cities", t.path("city_id").asInt()));
        return o;
    }

    /** [championship, stage] of a stage id, or null. */
    public static JsonNode[] stage(Backend b, int stageId) {
        for (JsonNode ch : b.array("championships")) {
            for (JsonNode st : ch.path("stages")) {
                if (st.path("id").asInt() == stageId) return new JsonNode[] {ch, st};
            }
        }
        return null;
    }

    /** "Championship. Stage" of a game. */
    public static String champTitle(Backend b, JsonNode game) {
        JsonNode[] s = stage(b, game.path("stage").asInt());
        return s[0].path("title").asText() + ". " + s[1].path("title").asText();
    }

    /** "home" or "guest" for a player of the game, else "". */
    public static String side(JsonNode game, int athleteId) {
        for (String side : new String[] {"home", "guest"}) {
            for (JsonNode p : game.path(side + "_players")) {
                if (p.path("athlete").asInt() == athleteId) return side;
            }
        }
        return "";
    }

    /**
     * One player's line in a game: minutes, score (goals, or basketball points), goals,
     * goalpasses, yellowcards, redcards, fouls (penalty minutes), twopoint, threepoint, penalty,
     * turnover, rebound, foul.
     */
    public static ObjectNode playerLine(JsonNode game, int athleteId) {
        ObjectNode o = Backend.mapper().createObjectNode();
        JsonNode line = null;
        for (JsonNode p : game.path(side(game, athleteId) + "_players")) {
            if (p.path("athlete").asInt() == athleteId) line = p;
        }
        int two = sum(line == null ? null : line.path("twopoint"));
        int three = sum(line == null ? null : line.path("threepoint"));
        int free = sum(line == null ? null : line.path("penalty"));
        int goals = count(game, athleteId, "goal");
        o.put("minutes", line == null ? 0 : line.path("minutes").asInt());
        o.put("score", sportOf(game) == 23 ? 2 * two + 3 * three + free : goals);
        o.put("goals", goals);
        o.put("goalpasses", count(game, athleteId, "goalpass"));
        o.put("yellowcards", count(game, athleteId, "yellow"));
        o.put("redcards", count(game, athleteId, "red"));
        int fouls = 0;
        for (JsonNode e : game.path("events")) {
            if (e.path("athlete").asInt() == athleteId && e.path("type").asText().equals("penalty")) {
                fouls += e.path("minutes").asInt();
            }
        }
        o.put("fouls", fouls);
        o.put("twopoint", two);
        o.put("threepoint", three);
        o.put("penalty", free);
        o.put("turnover", line == null ? 0 : line.path("turnover").asInt());
        o.put("rebound", line == null ? 0 : line.path("rebound").asInt());
        o.put("foul", line == null ? 0 : line.path("foul").asInt());
        return o;
    }

    /** {home, guest} score of a game. */
    public static int[] score(JsonNode game) {
        int[] home = periods(game, "home");
        int[] guest = periods(game, "guest");
        return new int[] {sum(home), sum(guest)};
    }

    /** Points (basketball, 4 quarters) or goals (soccer 2 halves, hockey 3 periods) per period. */
    public static int[] periods(JsonNode game, String side) {
        int sport = sportOf(game);
        int[] p = new int[sport == 23 ? 4 : sport == 132 ? 3 : 2];
        int length = sport == 132 ? 20 : 40;
        if (sport == 23) {
            for (JsonNode l : game.path(side + "_players")) {
                for (int q = 0; q < 4; q++) {
                    p[q] += 2 * l.path("twopoint").path(q).asInt() + 3 * l.path("threepoint").path(q).asInt()
                            + l.path("penalty").path(q).asInt();
                }
            }
            return p;
        }
        for (JsonNode e : game.path("events")) {
            if (e.path("type").asText().equals("goal") && side(game, e.path("athlete").asInt()).equals(side)) {
                p[Math.min(p.length - 1, Math.max(0, (e.path("time").asInt() - 1) / length))]++;
            }
        }
        return p;
    }

    /** The games of a group, by date. */
    public static List<JsonNode> groupGames(Backend b, JsonNode group) {
        List<JsonNode> list = new ArrayList<JsonNode>();
        for (JsonNode game : b.array("games")) {
            if (game.path("group").asInt() == group.path("id").asInt()) list.add(game);
        }
        Collections.sort(list, new Comparator<JsonNode>() {
            @Override
            public int compare(JsonNode l, JsonNode r) {
                return l.path("date").asText().compareTo(r.path("date").asText());
            }
        });
        return list;
    }

    /**
     * Team id -> {points, scored, conceded} of a group, in table order (points, difference,
     * scored); a playoff group keeps its teams' order. Points: soccer 3/1/0, hockey 2/1/0,
     * basketball 2 for a win and 1 for a loss.
     */
    public static Map<Integer, int[]> standings(Backend b, JsonNode group) {
        final Map<Integer, int[]> table = new LinkedHashMap<Integer, int[]>();
        for (JsonNode t : group.path("teams")) table.put(t.asInt(), new int[3]);
        for (JsonNode game : groupGames(b, group)) {
            int[] s = score(game);
            int sport = sportOf(game);
            add(table, game.path("home").asInt(), s[0], s[1], sport);
            add(table, game.path("guest").asInt(), s[1], s[0], sport);
        }
        if (group.path("playoff").asBoolean()) return table;
        List<Integer> ids = new ArrayList<Integer>(table.keySet());
        Collections.sort(ids, new Comparator<Integer>() {
            @Override
            public int compare(Integer l, Integer r) {
                int[] a = table.get(l), c = table.get(r);
                if (a[0] != c[0]) return c[0] - a[0];
                if (a[1] - a[2] != c[1] - c[2]) return (c[1] - c[2]) - (a[1] - a[2]);
                return c[1] - a[1];
            }
        });
        Map<Integer, int[]> sorted = new LinkedHashMap<Integer, int[]>();
        for (Integer id : ids) sorted.put(id, table.get(id));
        return sorted;
    }

    /** The competition of a result. */
    public static JsonNode competition(Backend b, JsonNode result) {
        return Backend.find(b.array("competitions"), "id", result.path("competition").asInt());
    }

    /**
     * The value a result is ranked by: seconds (swimming, athletics, skiing: less is better) or
     * minus the points (skating, gymnastics).
     */
    public static double rankValue(Backend b, JsonNode result) {
        int sport = sportOf(competition(b, result));
        if (sport == 135) {
            double sum = 0;
            for (JsonNode s : result.path("scores")) sum += s.asDouble();
            return -sum;
        }
        if (sport == 127) return -Double.parseDouble(result.path("result").asText());
        return seconds(result.path("result").asText());
    }

    /** The result as shown: the text of the data, the sum of the scores for gymnastics. */
    public static String resultText(Backend b, JsonNode result) {
        if (result.has("scores")) return String.format(Locale.US, "%.2f", -rankValue(b, result));
        return result.path("result").asText();
    }

    /** Place among the athletes of the same competition, discipline and gender (ties share it). */
    public static int place(Backend b, JsonNode result) {
        double mine = rankValue(b, result);
        int place = 1;
        for (JsonNode o : rivals(b, result)) {
            if (rankValue(b, o) < mine) place++;
        }
        return place;
    }

    /** Skiing: time over the winner's time, two decimals. */
    public static double coef(Backend b, JsonNode result) {
        return Math.round(rankValue(b, result) / best(b, result) * 100) / 100.0;
    }

    /** Skiing: "0" for the winner, else "+m:ss.s" behind the winner. */
    public static String lag(Backend b, JsonNode result) {
        double lag = rankValue(b, result) - best(b, result);
        if (lag < 0.05) return "0";
        return String.format(Locale.US, "+%d:%04.1f", (int) (lag / 60), lag % 60);
    }

    /** "m:ss.ss", "ss.ss" or "h:mm:ss" as seconds. */
    public static double seconds(String time) {
        double s = 0;
        for (String part : time.split(":")) s = s * 60 + Double.parseDouble(part);
        return s;
    }

    /** "50 м", "10 км". */
    public static String distanceText(int meters) {
        return meters >= 1000 && meters % 1000 == 0 ? meters / 1000 + " км" : meters + " м";
    }

    /** Title of an entry of "countries", "cities" or "sporttypes", or "". */
    public static String title(Backend b, String section, int id) {
        JsonNode n = Backend.find(b.array(section), "id", id);
        return n == null ? "" : n.path("title").asText();
    }

    // ------------------------------------------------------------------ replies

    static ObjectNode events(Backend b, JsonNode a) {
        List<JsonNode> comps = new ArrayList<JsonNode>();
        for (JsonNode res : results(b, a)) {
            JsonNode c = competition(b, res);
            if (!comps.contains(c)) comps.add(c);
        }
        ObjectNode o = Backend.mapper().createObjectNode();
        ObjectNode events = o.putObject("events");
        ArrayNode items = events.putArray("items");
        for (JsonNode c : comps) {
            ObjectNode item = items.addObject();
            item.put("title", c.path("title").asText());
            item.put("date", c.path("date").asText());
        }
        sort(items, "date", true);
        events.put("items_cnt", items.size());
        return o;
    }

    static ArrayNode personalResults(Backend b, JsonNode a) {
        ArrayNode list = Backend.mapper().createArrayNode();
        for (JsonNode res : results(b, a)) {
            JsonNode c = competition(b, res);
            int sport = sportOf(c);
            ObjectNode o = list.addObject();
            o.put("place", place(b, res));
            o.put("sport_name", res.path("style").asText());
            o.put("result", resultText(b, res));
            o.put("event_title", c.path("title").asText());
            o.put("event_date", c.path("date").asText());
            if (sport == 1 || sport == 69) o.put("distance", distanceText(res.path("distance").asInt()));
            if (sport == 67) {
                o.put("sport_name", res.path("style").asText() + " " + distanceText(res.path("distance").asInt()));
                o.put("title", res.path("round").asText());
            }
            if (sport == 69) {
                o.put("coef", coef(b, res));
                o.put("lag", lag(b, res));
            }
            if (sport == 127) o.put("title", res.path("program").asText());
            if (sport == 135) {
                for (int i = 0; i < 4; i++) o.put("type_" + (i + 1), res.path("scores").get(i));
            }
        }
        sort(list, "event_date", true);
        return list;
    }

    /** Swimming: the athlete's best result per style, distance and pool length. */
    static ObjectNode records(Backend b, JsonNode a) {
        ObjectNode o = Backend.mapper().createObjectNode();
        if (a != null) o.put("people", person(b, a));
        ArrayNode records = o.putArray("records");
        Map<String, JsonNode> best = new LinkedHashMap<String, JsonNode>();
        for (JsonNode res : results(b, a)) {
            if (!res.has("length")) continue;
            String key = res.path("style_id").asInt() + "/" + res.path("distance").asInt() + "/" + res.path("length").asInt();
            if (!best.containsKey(key) || rankValue(b, res) < rankValue(b, best.get(key))) best.put(key, res);
        }
        for (JsonNode res : best.values()) {
            JsonNode c = competition(b, res);
            ObjectNode rec = records.addObject();
            String distance = distanceText(res.path("distance").asInt());
            rec.put("title", res.path("style").asText() + " " + distance);
            rec.put("result", resultText(b, res));
            rec.put("event_title", c.path("title").asText());
            rec.put("event_date", c.path("date").asText());
            rec.put("age", Integer.parseInt(c.path("date").asText().substring(0, 4)) - a.path("birthyear").asInt());
            rec.put("country_name", title(b, "countries", c.path("country_id").asInt()));
            rec.put("city_name", title(b, "cities", c.path("city_id").asInt()));
            rec.put("style_name", res.path("style").asText());
            rec.put("distance", distance);
            rec.put("length", res.path("length").asInt());
        }
        return o;
    }

    /** JsonPersonalTeamResult: the player's clubs, championships and games (newest first). */
    static ObjectNode teamResults(Backend b, Request r, JsonNode a) {
        ObjectNode o = Backend.mapper().createObjectNode();
        ArrayNode clubs = o.putArray("clubs");
        ArrayNode champs = o.putArray("champs");
        ArrayNode games = o.putArray("games");
        if (a == null) return o;
        int id = a.path("id").asInt();
        List<Integer> seenTeams = new ArrayList<Integer>();
        for (JsonNode ch : b.array("championships")) {
            boolean in = false;
            for (JsonNode st : ch.path("stages")) {
                for (JsonNode app : st.path("applications")) {
                    for (JsonNode p : app.path("players")) {
                        if (p.asInt() != id) continue;
                        in = true;
                        if (!seenTeams.contains(app.path("team").asInt())) seenTeams.add(app.path("team").asInt());
                    }
                }
            }
            if (in) {
                ObjectNode c = champs.addObject();
                c.put("id", ch.path("id").asInt());
                c.put("title", ch.path("title").asText());
                c.put("logo", logoUrl(b, r, "champ", ch.path("id").asInt()));
            }
        }
        for (int teamId : seenTeams) {
            ObjectNode c = clubs.addObject();
            c.put("id", teamId);
            c.put("title", Backend.find(b.array("teams"), "id", teamId).path("name").asText());
            c.put("logo", logoUrl(b, r, "team", teamId));
        }
        for (JsonNode game : b.array("games")) {
            if (side(game, id).isEmpty()) continue;
            ObjectNode g = shortGame(b, r, game);
            ObjectNode line = playerLine(game, id);
            g.put("goals", line.path("score").asInt());
            g.put("yellowcards", line.path("yellowcards").asInt());
            g.put("redcards", line.path("redcards").asInt());
            games.add(g);
        }
        sort(games, "date", true);
        return o;
    }

    /** JsonShortGame without the player's counts: id, home, guest, results, date, champ_title. */
    static ObjectNode shortGame(Backend b, Request r, JsonNode game) {
        ObjectNode o = Backend.mapper().createObjectNode();
        int[] s = score(game);
        o.put("id", game.path("id").asInt());
        o.put("home", team(b, r, Backend.find(b.array("teams"), "id", game.path("home").asInt())));
        o.put("guest", team(b, r, Backend.find(b.array("teams"), "id", game.path("guest").asInt())));
        o.put("result_home", s[0]);
        o.put("result_guest", s[1]);
        o.put("date", game.path("date").asText());
        o.put("champ_title", champTitle(b, game));
        return o;
    }

    static ObjectNode champ(JsonNode ch, JsonNode st, JsonNode app) {
        ObjectNode c = Backend.mapper().createObjectNode();
        c.put("id", st.path("id").asInt());
        c.put("title", ch.path("title").asText() + ". " + st.path("title").asText());
        c.put("passage_title", st.path("title").asText());
        c.put("season", st.path("season").asInt());
        c.put("birthyear", st.path("birthyear").asInt());
        c.put("application_id", app.path("id").asInt());
        c.put("championship_id", ch.path("id").asInt());
        return c;
    }

    // ------------------------------------------------------------------ helpers

    /** The athlete's results, in data order (none for null). */
    static List<JsonNode> results(Backend b, JsonNode a) {
        List<JsonNode> list = new ArrayList<JsonNode>();
        if (a == null) return list;
        for (JsonNode res : b.array("results")) {
            if (res.path("athlete").asInt() == a.path("id").asInt()) list.add(res);
        }
        return list;
    }

    /** The results ranked together with this one (itself included). */
    static List<JsonNode> rivals(Backend b, JsonNode result) {
        List<JsonNode> list = new ArrayList<JsonNode>();
        String gender = athlete(b, result.path("athlete").asInt()).path("gender").asText();
        for (JsonNode o : b.array("results")) {
            boolean same = athlete(b, o.path("athlete").asInt()).path("gender").asText().equals(gender);
            for (String f : new String[] {"competition", "style_id", "distance", "length", "round", "razr_id", "program_id"}) {
                same &= o.path(f).asText().equals(result.path(f).asText());
            }
            if (same) list.add(o);
        }
        return list;
    }

    static double best(Backend b, JsonNode result) {
        double best = Double.MAX_VALUE;
        for (JsonNode o : rivals(b, result)) best = Math.min(best, rankValue(b, o));
        return best;
    }

    static void add(Map<Integer, int[]> table, int team, int scored, int conceded, int sport) {
        int[] t = table.get(team);
        if (t == null) return;
        t[0] += scored > conceded ? (sport == 131 ? 3 : 2) : scored == conceded ? 1 : sport == 23 ? 1 : 0;
        t[1] += scored;
        t[2] += conceded;
    }

    static int count(JsonNode game, int athleteId, String type) {
        int n = 0;
        for (JsonNode e : game.path("events")) {
            if (e.path("athlete").asInt() == athleteId && e.path("type").asText().equals(type)) n++;
        }
        return n;
    }

    static int sum(JsonNode values) {
        int s = 0;
        if (values != null) for (JsonNode v : values) s += v.asInt();
        return s;
    }

    static int sum(int[] values) {
        int s = 0;
        for (int v : values) s += v;
        return s;
    }

    static int sportOf(JsonNode n) {
        return n.path("sport_type_id").asInt();
    }

    /** True when every word of the text is part of one of the names (any case, ё as е). */
    static boolean matches(String text, String... names) {
        String[] words = norm(text).trim().split("\\s+");
        if (words[0].isEmpty()) return false;
        for (String w : words) {
            boolean found = false;
            for (String n : names) found |= norm(n).contains(w);
            if (!found) return false;
        }
        return true;
    }

    static String norm(String s) {
        return s.toLowerCase(RU).replace('ё', 'е');
    }

    /** Sorts an array of objects by a field's text, descending if asked. */
    static void sort(ArrayNode array, final String field, final boolean descending) {
        List<JsonNode> list = new ArrayList<JsonNode>();
        for (JsonNode n : array) list.add(n);
        Collections.sort(list, new Comparator<JsonNode>() {
            @Override
            public int compare(JsonNode l, JsonNode r) {
                int c = l.path(field).asText().compareTo(r.path(field).asText());
                return descending ? -c : c;
            }
        });
        array.removeAll();
        array.addAll(list);
    }

    static int rgb(String s) {
        try {
            return Integer.parseInt(s.startsWith("#") ? s.substring(1) : s, 16) & 0xffffff;
        } catch (NumberFormatException e) {
            return 0x9e9e9e;
        }
    }
}
