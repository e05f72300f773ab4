package backend;

// Stands in for the app's REST backend (not the real one): the social part's accounts (login,
// registration, password reminder, "is this you?" proposals, own user) and the country/city lists.

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

import java.util.Calendar;
import java.util.Locale;

/**
 * State used:
 * <ul>
 * <li>"users" [user]: one record per account, kept plain so other areas can add their own fields:
 * <pre>
 * {"id": 1, "login": "a@b.example" or "+79161234567" (e-mail or phone), "password": "...",
 *  "token": "..." (the session token requests carry), "firstname", "lastname",
 *  "role": "sportsman" | "parent" | "coach", "gender": "male" | "female",
 *  "birthday": "yyyy-MM-dd", "country_id", "city_id" (of "countries"/"cities"),
 *  "sport_type_id" (of "sporttypes"), "avatar": file name served under /files/,
 *  "athletes": [ids of "athletes" (results data) the user claimed at registration]}
 * </pre>
 * get_user writes a user's other fields as they are, so fields another area adds to the record
 * (e.g. "info", "school", "coaches") reach the app's JsonUser without a change here.</li>
 * <li>"countries" [{id, title}], "cities" [{id, country_id, title}].</li>
 * <li>Avatars "ava_*" are generated PNGs of the common "images" section.</li>
 * <li>"athletes" (results area, read only): {id, firstname, lastname, birthyear, sport_type_id,
 * country_id, city_id, school_name}; "results" {athlete, competition} and "competitions" {id,
 * title, date} give the last event.</li>
 * </ul>
 */
public class SocialAccount {

    static final String HOST = "api.fitclub.example";
    static final String DEFAULT_AVATAR = "ava_default.png";

    public static void register(final Backend b) {
        // AuthRequest -> JsonToken; {"status": "login error"} when login or password is wrong.
        b.route(HOST, "/social/post_login", new Handler() {
            @Override
            public Object handle(Request r) {
                ObjectNode user = byLogin(b, r.param("login"));
                if (user == null || !user.path("password").asText().equals(r.param("password"))) {
                    return status("login error");
                }
                return token(b, r, user);
            }
        });

        // PassRestoreRequest: email (or phone) URL-encoded by the app, so decoded twice.
        b.route(HOST, "/social/post_remind", new Handler() {
            @Override
            public Object handle(Request r) {
                return status(byLogin(b, r.param2("email")) != null ? "success" : "user not found");
            }
        });

        // PeopleProposalRequest -> {"status", "list": [athletes of that birth year, sport and
        // names that no user has claimed yet]}; status "success" only when some were found.
        b.route(HOST, "/social/get_people_proposal", new Handler() {
            @Override
            public Object handle(Request r) {
                ObjectNode reply = Backend.mapper().createObjectNode();
                ArrayNode list = reply.putArray("list");
                for (JsonNode a : b.array("athletes")) {
                    if (a.path("birthyear").asInt() == r.intParam("birthyear", -1)
                            && sport(a) == r.intParam("sport_type_id", -1)
                            && a.path("lastname").asText().equalsIgnoreCase(r.param("lastname", "").trim())
                            && a.path("firstname").asText().equalsIgnoreCase(r.param("firstname", "").trim())
                            && !claimed(b, a.path("id").asInt())) {
                        list.add(proposal(b, a));
                    }
                }
                reply.put("status", list.size() > 0 ? "success" : "not found");
                return reply;
            }
        });

        // PostRegisterRequest (form): email, firstname, lastname, password URL-encoded by the app.
        b.route(HOST, "/social/post_register", new Handler() {
            @Override
            public Object handle(Request r) {
                String login = r.param2("email");
                String password = r.param2("password");
                String first = r.param2("firstname");
                String last = r.param2("lastname");
                String role = r.param("user_type");
                if (byLogin(b, login) != null) {
                    return status("Пользователь с таким логином уже зарегистрирован");
                }
                if (empty(login) || empty(password) || empty(first) || empty(last)
                        || !("sportsman".equals(role) || "parent".equals(role) || "coach".equals(role))
                        || Backend.find(b.array("countries"), "id", r.intParam("country_id", -1)) == null
                        || Backend.find(b.array("cities"), "id", r.intParam("city_id", -1)) == null) {
                    return status("registration error");
                }
                ArrayNode users = b.array("users");
                ObjectNode u = Backend.mapper().createObjectNode();
                long id = Backend.nextId(users);
                u.put("id", id);
                u.put("login", login.trim());
                u.put("password", password);
                u.put("token", "tok" + id + "-" + Integer.toHexString((login + id).hashCode()));
                u.put("firstname", first);
                u.put("lastname", last);
                u.put("role", role);
                u.put("gender", r.param("gender"));
                u.put("birthday", String.format(Locale.US, "%04d-%02d-%02d", r.intParam("year", 0),
                        r.intParam("month", 0), r.intParam("day", 0)));
                u.put("country_id", r.intParam("country_id", -1));
                u.put("city_id", r.intParam("city_id", -1));
                u.put("sport_type_id", r.intParam("sport_type_id", -1));
                u.put("avatar", DEFAULT_AVATAR);
                ArrayNode athletes = u.putArray("athletes");
                for (String s : r.param("people_id", "").split(",")) {
                    if (!s.trim().isEmpty() && Backend.find(b.array("athletes"), "id", s.trim()) != null) {
                        athletes.add(Integer.parseInt(s.trim()));
                    }
                }
                users.add(u);
                return token(b, r, u);
            }
        });

        // UserRequest -> JsonUser of user_id, or of the token's user without it.
        b.route("api.service.example", "/social/get_user", new Handler() {
            @Override
            public Object handle(Request r) {
                ObjectNode me = Backend.find(b.array("users"), "token", r.param("token"));
                ObjectNode user = r.has("user_id") ? Backend.find(b.array("users"), "id", r.param("user_id")) : me;
                if (me == null || user == null) return Reply.error(401, "unknown token or user");
                ObjectNode o = Backend.mapper().createObjectNode();
                o.putAll(user);
                for (String secret : new String[] {"login", "password", "token"}) {
                    o.remove(secret);
                }
                o.put("email", user.path("login").asText());
                o.put("user_type", user.path("role").asText());
                o.put("sporttype", user.path("sport_type_id").asInt());
                o.put("avatar", b.fileUrl(r, str(user, "avatar", DEFAULT_AVATAR)));
                // The achievements' images are stored as file names and sent as URLs.
                if (user.has("achievements")) {
                    ArrayNode achievements = o.putArray("achievements");
                    for (JsonNode a : user.path("achievements")) {
                        ObjectNode copy = achievements.addObject();
                        copy.putAll((ObjectNode) a);
                        if (a.path("image").asText().length() > 0) copy.put("image", b.fileUrl(r, a.path("image").asText()));
                    }
                }
                o.put("age", age(user.path("birthday").asText()));
                o.put("country_name", title(b, "countries", user.path("country_id").asInt()));
                o.put("city_name", title(b, "cities", user.path("city_id").asInt()));
                // is_friend, diary_access, can_post, the counts and photos_list (profile area)
                SocialProfile.relation(b, r, me, user, o);
                return o;
            }
        });

        // CountryRequest -> {"<id>": "<title>", ...}; sport_type_id 0 gives every country, another
        // sport the countries of that sport's athletes.
        b.route("/dict/get_countries", new Handler() {
            @Override
            public Object handle(Request r) {
                int sport = r.intParam("sport_type_id", 0);
                ObjectNode map = Backend.mapper().createObjectNode();
                for (JsonNode c : b.array("countries")) {
                    if (sport == 0 || hasAthletes(b, sport, c.path("id").asInt())) {
                        map.put(c.path("id").asText(), c.path("title").asText());
                    }
                }
                return map;
            }
        });

        // CityRequest -> {"<id>": "<title>", ...} of one country.
        b.route("/dict/get_cities", new Handler() {
            @Override
            public Object handle(Request r) {
                ObjectNode map = Backend.mapper().createObjectNode();
                for (JsonNode c : b.array("cities")) {
                    if (c.path("country_id").asInt() == r.intParam("country_id", -1)) {
                        map.put(c.path("id").asText(), c.path("title").asText());
                    }
                }
                return map;
            }
        });
    }

    /** The user whose login is this e-mail (any case) or phone (digits compared: '+' may come as a space). */
    static ObjectNode byLogin(Backend b, String login) {
        if (login == null || login.trim().isEmpty()) return null;
        for (JsonNode u : b.array("users")) {
            String l = u.path("login").asText();
            if (l.equalsIgnoreCase(login.trim())
                    || (l.startsWith("+") && l.substring(1).equals(login.trim().replaceFirst("^\\+", "")))) {
                return (ObjectNode) u;
            }
        }
        return null;
    }

    static ObjectNode status(String status) {
        ObjectNode o = Backend.mapper().createObjectNode();
        o.put("status", status);
        return o;
    }

    /** JsonToken of a logged-in or registered user. */
    static ObjectNode token(Backend b, Request r, ObjectNode user) {
        ObjectNode o = status("success");
        o.put("token", user.path("token").asText());
        o.put("user_id", user.path("id").asInt());
        o.put("firstname", user.path("firstname").asText());
        o.put("lastname", user.path("lastname").asText());
        o.put("avatar", b.fileUrl(r, str(user, "avatar", DEFAULT_AVATAR)));
        o.put("role", user.path("role").asText());
        return o;
    }

    static int sport(JsonNode athlete) {
        return athlete.path("sport_type_id").asInt();
    }

    static boolean claimed(Backend b, int athleteId) {
        for (JsonNode u : b.array("users")) {
            for (JsonNode id : u.path("athletes")) {
                if (id.asInt() == athleteId) return true;
            }
        }
        return false;
    }

    static boolean hasAthletes(Backend b, int sport, int countryId) {
        for (JsonNode a : b.array("athletes")) {
            if (sport(a) == sport && a.path("country_id").asInt() == countryId) return true;
        }
        return false;
    }

    static ObjectNode proposal(Backend b, JsonNode a) {
        ObjectNode o = Backend.mapper().createObjectNode();
        o.put("id", a.path("id").asInt());
        o.put("firstname", a.path("firstname").asText());
        o.put("lastname", a.path("lastname").asText());
        o.put("birthyear", a.path("birthyear").asInt());
        o.put("city_name", title(b, "cities", a.path("city_id").asInt()));
        o.put("country_name", title(b, "countries", a.path("country_id").asInt()));
        o.put("school_name", str(a, "school_name", ""));
        o.put("sport_name", title(b, "sporttypes", sport(a)));
        o.put("team_name", str(a, "team_name", ""));
        // The latest competition the athlete has a result in ("results", "competitions").
        ObjectNode last = o.putObject("last_event");
        for (JsonNode res : b.array("results")) {
            ObjectNode c = Backend.find(b.array("competitions"), "id", res.path("competition").asInt());
            if (res.path("athlete").asInt() == a.path("id").asInt() && c != null
                    && c.path("date").asText().compareTo(str(last, "date", "")) > 0) {
                last.put("title", c.path("title").asText());
                last.put("date", c.path("date").asText());
            }
        }
        return o;
    }

    static String title(Backend b, String section, int id) {
        ObjectNode n = Backend.find(b.array(section), "id", id);
        return n == null ? "" : n.path("title").asText();
    }

    /** Full years since a yyyy-MM-dd birthday, as of today. */
    static int age(String birthday) {
        String[] p = birthday.split("-");
        if (p.length != 3) return 0;
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - Integer.parseInt(p[0]);
        int month = now.get(Calendar.MONTH) + 1;
        if (month < Integer.parseInt(p[1])
                || (month == Integer.parseInt(p[1]) && now.get(Calendar.DAY_OF_MONTH) < Integer.parseInt(p[2]))) {
            age--;
        }
        return age;
    }

    static String str(JsonNode n, String field, String def) {
        return n.has(field) && !n.get(field).isNull() ? n.get(field).asText() : def;
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    static int rgb(String s) {
        try {
            return Integer.parseInt(s.replace("#", ""), 16) & 0xffffff;
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
