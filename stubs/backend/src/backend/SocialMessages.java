package backend;

// Stands in for the app's REST backend (not the real one): the social part's private messages and
// the dialogs made of them.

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
 * State used:
 * <ul>
 * <li>"messages" [{"id", "from" (user id), "to" (user id), "text", "date": "yyyy-MM-dd HH:mm:ss",
 * "unread": true|false (until "to" reads it), "deleted": [user ids who deleted the dialog holding
 * it]}]. A dialog of a user is the messages between them and one other user that they have not
 * deleted; deleting a dialog hides its messages from the one user only, and a later message starts
 * it again.</li>
 * <li>Read only: "users" (names, avatars, "online").</li>
 * </ul>
 */
public class SocialMessages {

    public static void register(final Backend b) {
        // DialogsRequest (polled) -> [{user_id, lastname, firstname, avatar, is_online,
        // last_message: {text, date, unread: 0|1, author_id}}], newest dialog first.
        b.route("/social/get_dialogs", new Handler() {
            @Override
            public Object handle(Request r) {
                ObjectNode me = SocialWall.me(b, r);
                if (me == null) return Reply.error(401, "unknown token");
                int my = SocialWall.id(me);
                Map<Integer, JsonNode> last = new LinkedHashMap<Integer, JsonNode>();
                for (JsonNode m : oldestFirst(visible(b, my, -1))) {
                    last.remove(other(m, my));
                    last.put(other(m, my), m);
                }
                List<Integer> users = new ArrayList<Integer>(last.keySet());
                Collections.reverse(users);
                ArrayNode list = Backend.mapper().createArrayNode();
                for (int id : users) {
                    ObjectNode u = Backend.find(b.array("users"), "id", id);
                    if (u == null) continue;
                    JsonNode m = last.get(id);
                    ObjectNode d = list.addObject();
                    d.put("user_id", id);
                    d.put("lastname", u.path("lastname").asText());
                    d.put("firstname", u.path("firstname").asText());
                    d.put("avatar", avatar(b, r, u));
                    d.put("is_online", u.path("online").asBoolean());
                    ObjectNode lm = d.putObject("last_message");
                    lm.put("text", m.path("text").asText());
                    lm.put("date", m.path("date").asText());
                    lm.put("unread", m.path("unread").asBoolean() ? 1 : 0);
                    lm.put("author_id", m.path("from").asInt());
                }
                return list;
            }
        });

        // MessagesRequest (polled) -> [{id, author_id, text, date, avatar, unread: 0|1}], oldest
        // first; the messages to the token's user are read from then on (this reply still marks them).
        b.route("/social/get_messages", new Handler() {
            @Override
            public Object handle(Request r) {
                ObjectNode me = SocialWall.me(b, r);
                ObjectNode user = Backend.find(b.array("users"), "id", r.intParam("user_id", -1));
                if (me == null || user == null) return Reply.error(404, "unknown token or user");
                int my = SocialWall.id(me);
                ArrayNode list = Backend.mapper().createArrayNode();
                for (ObjectNode m : oldestFirst(visible(b, my, SocialWall.id(user)))) {
                    ObjectNode author = m.path("from").asInt() == my ? me : user;
                    ObjectNode o = list.addObject();
                    o.put("id", SocialWall.id(m));
                    o.put("author_id", m.path("from").asInt());
                    o.put("text", m.path("text").asText());
                    o.put("date", m.path("date").asText());
                    o.put("avatar", avatar(b, r, author));
                    o.put("unread", m.path("unread").asBoolean() ? 1 : 0);
                    if (m.path("to").asInt() == my) m.put("unread", false);
                }
                return list;
            }
        });

        // PostMessageRequest (form): token, user_id, text URL-encoded by the app, so decoded twice.
        b.route("/social/post_message", new Handler() {
            @Override
            public Object handle(Request r) {
                ObjectNode me = SocialWall.me(b, r);
                ObjectNode user = Backend.find(b.array("users"), "id", r.intParam("user_id", -1));
                String text = SocialWall.trim(r.param2("text"));
                if (me == null || user == null || user == me) return SocialAccount.status("unknown user");
                if (text.isEmpty()) return SocialAccount.status("empty");
                ArrayNode messages = b.array("messages");
                ObjectNode m = messages.addObject();
                m.put("id", Backend.nextId(messages));
                m.put("from", SocialWall.id(me));
                m.put("to", SocialWall.id(user));
                m.put("text", text);
                m.put("date", SocialWall.now());
                m.put("unread", true);
                m.putArray("deleted");
                return SocialAccount.status("success");
            }
        });

        // PostDelDialogRequest: hides the dialog with user_id from the token's user.
        b.route("/social/post_delete_dialog", new Handler() {
            @Override
            public Object handle(Request r) {
                ObjectNode me = SocialWall.me(b, r);
                if (me == null) return SocialAccount.status("unknown token");
                List<ObjectNode> dialog = visible(b, SocialWall.id(me), r.intParam("user_id", -1));
                if (dialog.isEmpty()) return SocialAccount.status("not found");
                for (ObjectNode m : dialog) {
                    (m.has("deleted") ? (ArrayNode) m.get("deleted") : m.putArray("deleted")).add(SocialWall.id(me));
                }
                return SocialAccount.status("success");
            }
        });
    }

    static int other(JsonNode m, int me) {
        return m.path("from").asInt() == me ? m.path("to").asInt() : m.path("from").asInt();
    }

    /** Messages of user me with user (with anyone when -1) that me has not deleted. */
    static List<ObjectNode> visible(Backend b, int me, int user) {
        List<ObjectNode> list = new ArrayList<ObjectNode>();
        outer:
        for (JsonNode m : b.array("messages")) {
            if ((m.path("from").asInt() != me && m.path("to").asInt() != me) || (user != -1 && other(m, me) != user)) continue;
            for (JsonNode d : m.path("deleted")) {
                if (d.asInt() == me) continue outer;
            }
            list.add((ObjectNode) m);
        }
        return list;
    }

    static List<ObjectNode> oldestFirst(List<ObjectNode> list) {
        Collections.sort(list, new Comparator<ObjectNode>() {
            @Override
            public int compare(ObjectNode x, ObjectNode y) {
                int c = x.path("date").asText().compareTo(y.path("date").asText());
                return c != 0 ? c : SocialWall.id(x) - SocialWall.id(y);
            }
        });
        return list;
    }

    static String avatar(Backend b, Request r, JsonNode user) {
        return b.fileUrl(r, SocialAccount.str(user, "avatar", SocialAccount.DEFAULT_AVATAR));
    }
}
