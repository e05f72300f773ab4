package backend;

// Stands in for the app's REST backend (not the real one): the calendar's team tournaments
// (PassagesRequest on api.results-hub.example; CalendarPassParamsRequest, LastGamesRequest,
// BombRequest, CardsRequest on api.fixturehub.example), computed from the results data.

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * No state of its own; the results data (Results.java: "championships" with their stages,
 * "teams", "games", "athletes") is read only. The organisers and championships lists
 * (OrgsRequest, ChampsRequest) are served by Ratings.java.
 * <ul>
 * <li>A passage of the calendar is a stage title of a championship; the stages of that title are
 * its seasons and birth years. Its id is the id of its newest stage.</li>
 * <li>The last games of a stage: newest first, at most LAST.</li>
 * <li>Top scorers: "goal" events of the stage's games per player; cards: "yellow" and "red"
 * events per player; most first, then by last name.</li>
 * </ul>
 */
public class CalendarTeams {

    static final String DICT_HOST = "api.results-hub.example";
    static final int LAST = 10;

    public static void register(final Backend b) {
        // PassagesRequest -> [{"id", "title", "logo"}]: the championship's passages (stage titles),
        // each with the championship's logo.
        b.route(DICT_HOST, "/dict/get_passages_list", new Handler() {
            @Override
            public Object handle(Request r) {
                ArrayNode list = Backend.mapper().createArrayNode();
                JsonNode ch = Backend.find(b.array("championships"), "id", r.intParam("champ_id", -1));
                if (ch == null || Results.sportOf(ch) != r.intParam("sport_type_id", -1)) return list;
                for (Map.Entry<String, List<JsonNode>> p : passages(ch).entrySet()) {
                    ObjectNode o = list.addObject();
                    o.put("id", p.getValue().get(0).path("id").asInt());
                    o.put("title", p.getKey());
                    o.put("logo", Results.logoUrl(b, r, "champ", ch.path("id").asInt()));
                }
                return list;
            }
        });

        // CalendarPassParamsRequest -> [{"id", "season", "birthyear"}]: the stages of the
        // passage named by champ_id (the id of one of its stages), newest season first.
        b.route(CalendarEvents.HOST, "/dict/get_passage_params", new Handler() {
            @Override
            public Object handle(Request r) {
                ArrayNode list = Backend.mapper().createArrayNode();
                JsonNode[] stage = Results.stage(b, r.intParam("champ_id", -1));
                if (stage == null) return list;
                for (JsonNode st : passages(stage[0]).get(stage[1].path("title").asText())) {
                    ObjectNode o = list.addObject();
                    o.put("id", st.path("id").asInt());
                    o.put("season", st.path("season").asInt());
                    o.put("birthyear", st.path("birthyear").asText());
                }
                return list;
            }
        });

        // LastGamesRequest -> [{"id", "home", "guest", "result_home", "result_guest"}].
        b.route(CalendarEvents.HOST, "/calendar/get_last_results", new Handler() {
            @Override
            public Object handle(Request r) {
                List<JsonNode> games = games(b, r);
                Collections.reverse(games);
                ArrayNode list = Backend.mapper().createArrayNode();
                for (JsonNode game : games.subList(0, Math.min(LAST, games.size()))) {
                    int[] s = Results.score(game);
                    ObjectNode o = list.addObject();
                    o.put("id", game.path("id").asInt());
                    o.put("home", Results.team(b, r, Backend.find(b.array("teams"), "id", game.path("home").asInt())));
                    o.put("guest", Results.team(b, r, Backend.find(b.array("teams"), "id", game.path("guest").asInt())));
                    o.put("result_home", s[0]);
                    o.put("result_guest", s[1]);
                }
                return list;
            }
        });

        // BombRequest -> [{"lastname", "firstname", "score"}].
        b.route(CalendarEvents.HOST, "/calendar/get_goals_top_list", new Handler() {
            @Override
            public Object handle(Request r) {
                return top(b, games(b, r), "score", "goal");
            }
        });

        // CardsRequest -> [{"lastname", "firstname", "cards"}].
        b.route(CalendarEvents.HOST, "/calendar/get_cards_top_list", new Handler() {
            @Override
            public Object handle(Request r) {
                return top(b, games(b, r), "cards", "yellow", "red");
            }
        });
    }

    /** Title -> the championship's stages of that title, newest season first. */
    static Map<String, List<JsonNode>> passages(JsonNode ch) {
        List<JsonNode> stages = new ArrayList<JsonNode>();
        for (JsonNode st : ch.path("stages")) stages.add(st);
        Collections.sort(stages, new Comparator<JsonNode>() {
            @Override
            public int compare(JsonNode l, JsonNode r) {
                return r.path("season").asInt() - l.path("season").asInt();
            }
        });
        Map<String, List<JsonNode>> map = new LinkedHashMap<String, List<JsonNode>>();
        for (JsonNode st : stages) {
            String title = st.path("title").asText();
            if (!map.containsKey(title)) map.put(title, new ArrayList<JsonNode>());
            map.get(title).add(st);
        }
        return map;
    }

    /** The games of the stage passage_id of the sport, by date. */
    static List<JsonNode> games(Backend b, Request r) {
        List<JsonNode> list = new ArrayList<JsonNode>();
        for (JsonNode game : b.array("games")) {
            if (game.path("stage").asInt() == r.intParam("passage_id", -1)
                    && Results.sportOf(game) == r.intParam("sport_type_id", -1)) {
                list.add(game);
            }
        }
        Collections.sort(list, new Comparator<JsonNode>() {
            @Override
            public int compare(JsonNode l, JsonNode r) {
                return l.path("date").asText().compareTo(r.path("date").asText());
            }
        });
        return list;
    }

    /** Players with events of these types in the games, counted under field, most first. */
    static ArrayNode top(Backend b, List<JsonNode> games, final String field, String... types) {
        Map<Integer, Integer> counts = new LinkedHashMap<Integer, Integer>();
        for (JsonNode game : games) {
            for (JsonNode e : game.path("events")) {
                for (String type : types) {
                    if (!e.path("type").asText().equals(type)) continue;
                    Integer old = counts.get(e.path("athlete").asInt());
                    counts.put(e.path("athlete").asInt(), old == null ? 1 : old + 1);
                }
            }
        }
        List<JsonNode> rows = new ArrayList<JsonNode>();
        for (Map.Entry<Integer, Integer> c : counts.entrySet()) {
            JsonNode a = Results.athlete(b, c.getKey());
            ObjectNode o = Backend.mapper().createObjectNode();
            o.put("lastname", a.path("lastname").asText());
            o.put("firstname", a.path("firstname").asText());
            o.put(field, c.getValue());
            rows.add(o);
        }
        Collections.sort(rows, new Comparator<JsonNode>() {
            @Override
            public int compare(JsonNode l, JsonNode r) {
                int c = r.path(field).asInt() - l.path(field).asInt();
                return c != 0 ? c : l.path("lastname").asText().compareTo(r.path("lastname").asText());
            }
        });
        ArrayNode list = Backend.mapper().createArrayNode();
        list.addAll(rows);
        return list;
    }
}
