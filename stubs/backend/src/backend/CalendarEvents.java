package backend;

// Stands in for the app's REST backend (not the real one): the calendar section on
// api.fixturehub.example (CalendarDatesRequest, CalendarMainRequest, CalendarEventInfoRequest,
// NormsRequest; over https GetRecordRequest and the event PostRegisterRequest).

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * State used:
 * <ul>
 * <li>"events" [{id, sport_type_id, title, date_from, date_to ("yyyy-MM-dd"), date_arrive,
 * date_leave (a date or "0000-00-00"), city, about (HTML), files: [{name, file}], position,
 * results (documents: a file name, given as its /files/ URL on the stand-in, or a full URL),
 * online_results (page URL), yandex_map (map id), allow_register (0/1; applications are taken
 * until the start)}]. An event belongs to the month of its date_from; it is past once date_to is
 * before today and future while date_from is not before today (as the app's tabs split them).</li>
 * <li>"norms" [{id, sport_type_id, title, file}].</li>
 * <li>"event_entries" [{id, event_id, user_id, entries: [{style, distance, result}]}]: one
 * application per event and user, written by post_register (a new one replaces the old).</li>
 * <li>read only: "users" (account area: the token names the user, "athletes" the athletes the
 * user claimed) and "results" (results area: swimming results {athlete, style_id, distance,
 * result}, "competitions" {id, sport_type_id}).</li>
 * </ul>
 */
public class CalendarEvents {

    static final String HOST = "api.fixturehub.example";

    public static void register(final Backend b) {
        // CalendarDatesRequest -> [{"year", "month", "flag"}]: the months of the sport's events,
        // flag 0 past events only, 1 future only, 2 both.
        b.route(HOST, "/calendar/get_dates", new Handler() {
            @Override
            public Object handle(Request r) {
                String today = today();
                Map<String, Integer> flags = new TreeMap<String, Integer>();
                for (JsonNode e : events(b, r.intParam("sport_type_id", -1))) {
                    String month = e.path("date_from").asText().substring(0, 7);
                    int flag = isPast(e, today) ? 0 : isFuture(e, today) ? 1 : -1;
                    if (flag < 0) continue;
                    Integer old = flags.get(month);
                    flags.put(month, old == null || old == flag ? flag : 2);
                }
                ArrayNode list = Backend.mapper().createArrayNode();
                for (Map.Entry<String, Integer> m : flags.entrySet()) {
                    ObjectNode o = list.addObject();
                    o.put("year", Integer.parseInt(m.getKey().substring(0, 4)));
                    o.put("month", Integer.parseInt(m.getKey().substring(5, 7)));
                    o.put("flag", m.getValue());
                }
                return list;
            }
        });

        // CalendarMainRequest -> [{"id", "title", "date_from", "date_to", "today"}]: the sport's
        // events starting in that month, by date.
        b.route(HOST, "/calendar/get_events_list", new Handler() {
            @Override
            public Object handle(Request r) {
                String month = String.format(Locale.US, "%04d-%02d", r.intParam("year", 0), r.intParam("month", 0));
                ArrayNode list = Backend.mapper().createArrayNode();
                for (JsonNode e : events(b, r.intParam("sport_type_id", -1))) {
                    if (!e.path("date_from").asText().startsWith(month)) continue;
                    ObjectNode o = list.addObject();
                    o.put("id", e.path("id").asInt());
                    o.put("title", e.path("title").asText());
                    o.put("date_from", e.path("date_from").asText());
                    o.put("date_to", e.path("date_to").asText());
                    o.put("today", today());
                }
                return list;
            }
        });

        // CalendarEventInfoRequest -> the event with every text present ("" when it has none) and
        // its documents as URLs.
        b.route(HOST, "/calendar/get_event", new Handler() {
            @Override
            public Object handle(Request r) {
                JsonNode e = Backend.find(b.array("events"), "id", r.intParam("id", 0));
                if (e == null) return Reply.error(404, "no event " + r.param("id"));
                ObjectNode o = Backend.mapper().createObjectNode();
                for (String f : new String[] {"title", "date_from", "date_to", "city", "about", "online_results",
                        "yandex_map"}) {
                    o.put(f, e.path(f).asText());
                }
                for (String f : new String[] {"date_arrive", "date_leave"}) {
                    o.put(f, e.has(f) ? e.path(f).asText() : "0000-00-00");
                }
                for (String f : new String[] {"position", "results"}) {
                    o.put(f, e.path(f).asText().isEmpty() ? "" : b.fileUrl(r, e.path(f).asText()));
                }
                o.put("start_protocol", "");
                o.put("allow_register", open(e) ? 1 : 0);
                o.put("today", today());
                ArrayNode files = o.putArray("files");
                for (JsonNode f : e.path("files")) {
                    ObjectNode file = files.addObject();
                    file.put("name", f.path("name").asText());
                    file.put("url", b.fileUrl(r, f.path("file").asText()));
                }
                return o;
            }
        });

        // NormsRequest -> [{"id", "title", "url"}] of the sport.
        b.route(HOST, "/calendar/get_norms", new Handler() {
            @Override
            public Object handle(Request r) {
                ArrayNode list = Backend.mapper().createArrayNode();
                for (JsonNode n : b.array("norms")) {
                    if (n.path("sport_type_id").asInt() != r.intParam("sport_type_id", -1)) continue;
                    ObjectNode o = list.addObject();
                    o.put("id", n.path("id").asInt());
                    o.put("title", n.path("title").asText());
                    o.put("url", b.fileUrl(r, n.path("file").asText()));
                }
                return list;
            }
        });

        // PostRegisterRequest of the calendar (https; the social registration has the same path
        // on api.fitclub.example): token, event_id, data URL-encoded by the app, so decoded twice:
        // {"data": [{"style", "distance", "result"}]}. -> {"status": "success"} once recorded.
        b.route(HOST, "/social/post_register", new Handler() {
            @Override
            public Object handle(Request r) throws Exception {
                ObjectNode user = Backend.find(b.array("users"), "token", r.param("token"));
                if (user == null) return status("token error");
                JsonNode e = Backend.find(b.array("events"), "id", r.intParam("event_id", 0));
                if (e == null || !open(e)) {
                    return status("registration closed");
                }
                JsonNode items = Backend.mapper().readTree(r.param2("data")).path("data");
                if (items.size() == 0) return status("no entries");
                ArrayNode all = b.array("event_entries");
                ObjectNode entry = Backend.mapper().createObjectNode();
                entry.put("id", Backend.nextId(all));
                entry.put("event_id", e.path("id").asInt());
                entry.put("user_id", user.path("id").asInt());
                ArrayNode entries = entry.putArray("entries");
                for (JsonNode item : items) {
                    ObjectNode one = entries.addObject();
                    one.put("style", item.path("style").asInt());
                    one.put("distance", item.path("distance").asInt());
                    one.put("result", item.path("result").asText().trim());
                }
                ObjectNode old = entryOf(b, e.path("id").asInt(), user.path("id").asInt());
                if (old != null) all.remove(indexOf(all, old));
                all.add(entry);
                return status("success");
            }
        });

        // GetRecordRequest (https) -> plain text: the best (shortest) time among the results of
        // the athletes the token's user claimed, for this style (type = style_id) and distance (m);
        // "" when there is none.
        b.route(HOST, "/calendar/get_record", new Handler() {
            @Override
            public Object handle(Request r) {
                ObjectNode user = Backend.find(b.array("users"), "token", r.param("token"));
                if (user == null) return "";
                String best = "";
                for (JsonNode res : b.array("results")) {
                    if (res.path("style_id").asInt() != r.intParam("type", -1)
                            || res.path("distance").asInt() != r.intParam("distance", -1)
                            || !claimed(user, res.path("athlete").asInt())) {
                        continue;
                    }
                    String time = res.path("result").asText();
                    if (best.isEmpty() || seconds(time) < seconds(best)) best = time;
                }
                return best;
            }
        });
    }
    static ObjectNode status(String status) {
        ObjectNode o = Backend.mapper().createObjectNode();
        o.put("status", status);
        return o;
    }

    /** The sport's events, by date_from. */
    static List<JsonNode> events(Backend b, int sport) {
        List<JsonNode> list = new ArrayList<JsonNode>();
        for (JsonNode e : b.array("events")) {
            if (e.path("sport_type_id").asInt() == sport) list.add(e);
        }
        Collections.sort(list, new Comparator<JsonNode>() {
            @Override
            public int compare(JsonNode a, JsonNode c) {
                return a.path("date_from").asText().compareTo(c.path("date_from").asText());
            }
        });
        return list;
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    static boolean isPast(JsonNode event, String today) {
        return event.path("date_to").asText().compareTo(today) < 0;
    }

    static boolean isFuture(JsonNode event, String today) {
        return event.path("date_from").asText().compareTo(today) >= 0;
    }

    /** Taking applications: allowed for the event and not started yet. */
    static boolean open(JsonNode event) {
        return event.path("allow_register").asInt() != 0 && isFuture(event, today());
    }

    static ObjectNode entryOf(Backend b, int event, int user) {
        for (JsonNode entry : b.array("event_entries")) {
            if (entry.path("event_id").asInt() == event && entry.path("user_id").asInt() == user) {
                return (ObjectNode) entry;
            }
        }
        return null;
    }

    static int indexOf(ArrayNode array, JsonNode node) {
        for (int i = 0; i < array.size(); i++) {
            if (array.get(i) == node) return i;
        }
        return -1;
    }

    static boolean claimed(JsonNode user, int athlete) {
        for (JsonNode a : user.path("athletes")) {
            if (a.asInt() == athlete) return true;
        }
        return false;
    }

    /** A swimming time "m:ss.hh" or "ss.hh" in seconds (unreadable: very long). */
    static double seconds(String time) {
        try {
            double s = 0;
            for (String part : time.trim().split(":")) s = s * 60 + Double.parseDouble(part.replace(',', '.'));
            return s;
        } catch (NumberFormatException e) {
            return Double.MAX_VALUE;
        }
    }
}
