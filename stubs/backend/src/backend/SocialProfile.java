package backend;

// Stands in for the app's REST backend (not the real one): the social part's profiles (what
// get_user adds for the user who asks, avatar upload, settings), friends and friend requests,
// training-diary access, invitations by e-mail and the search over users and groups.

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * State used:
 * <ul>
 * <li>"users" (records of SocialAccount): the profile fields this area adds to a record, which
 * get_user writes as they are: "online": true|false, "on_training": 0|1, "info": {"hobby",
 * "sportsman", "sport", "movie"} (favourites), "school": {"title"}, "coaches": [{"name"}],
 * "achievements": [{"image" (file of "images"), "place", "result", "style", "distance",
 * "date": "yyyy-MM-dd"}].</li>
 * <li>"friends" [{"from": user id, "to": user id, "accepted": false|true}]: a friend request from
 * one user to another; accepted, the two are friends.</li>
 * <li>"diary_access" [{"from", "to", "accepted"}]: "from" asks to read the training diary of
 * "to"; accepted, "from" may read it (a user always reads their own).</li>
 * <li>"invitations" [{"id", "from" (user id), "name", "email", "date": "yyyy-MM-dd HH:mm:ss"}].</li>
 * <li>Images "prf_*" (avatars, medals, groups) are generated PNGs of the common "images" section.</li>
 * <li>Read only: "photos" and "social_videos" (news area) for a user's counts and photo list,
 * "groups" (groups area: "title", "avatar", "members") for the search and a user's count.</li>
 * </ul>
 * Friend lists come in pages of {@link #PAGE}, sorted by last name, then first name.
 */
public class SocialProfile {

    static final int PAGE = 5;
    /** Photos a profile shows under its header, newest first. */
    static final int PROFILE_PHOTOS = 4;

    public static void register(final Backend b) {
        // PostAvatarRequest (multipart: token, avatar file) -> {"status"}; the file becomes the
        // user's avatar.
        b.route("/social/post_avatar_file", new Handler() {
            @Override
            public Object handle(Request r) {
                ObjectNode me = me(b, r);
                Request.FilePart file = r.file("avatar");
                if (me == null || file == null || file.bytes.length == 0) return SocialAccount.status("error");
                me.put("avatar", b.storeFile(file.filename, file.bytes, file.contentType));
                return SocialAccount.status("success");
            }
        });

        // PostSettingsRequest (form): email, firstname, lastname, password URL-encoded by the app.
        b.route("/social/post_settings", new Handler() {
            @Override
            public Object handle(Request r) {
                ObjectNode me = me(b, r);
                if (me == null) return SocialAccount.status("error");
                String email = trim(r.param2("email"));
                String first = trim(r.param2("firstname"));
                String last = trim(r.param2("lastname"));
                if (email.isEmpty() || first.isEmpty() || last.isEmpty()) return SocialAccount.status("error");
                ObjectNode other = SocialAccount.byLogin(b, email);
                if (other != null && other != me) return SocialAccount.status("Этот e-mail уже занят");
                me.put("login", email);
                me.put("firstname", first);
                me.put("lastname", last);
                if (!SocialAccount.empty(r.param2("password"))) me.put("password", r.param2("password"));
                if (Backend.find(b.array("countries"), "id", r.param("country_id")) != null) {
                    me.put("country_id", r.intParam("country_id", -1));
                }
                if (Backend.find(b.array("cities"), "id", r.param("city_id")) != null) {
                    me.put("city_id", r.intParam("city_id", -1));
                }
                if (r.intParam("year", 0) > 0 && r.intParam("month", 0) > 0 && r.intParam("day", 0) > 0) {
                    me.put("birthday", String.format(Locale.US, "%04d-%02d-%02d", r.intParam("year", 0),
                            r.intParam("month", 0), r.intParam("day", 0)));
                }
                if (me.path("role").asText().equals("sportsman")) {
                    me.putObject("school").put("title", trim(r.param("school")));
                }
                ObjectNode info = me.putObject("info");
                info.put("hobby", trim(r.param("hobby")));
                info.put("sportsman", trim(r.param("favsportsman")));
                info.put("sport", trim(r.param("favsport")));
                info.put("movie", trim(r.param("favmovie")));
                return SocialAccount.status("success");
            }
        });

        // FriendsRequest -> [JsonFriend...]: friends of user_id (of the token's user without it),
        // is_online=1 only those online, search part of a name; an empty page ends the list.
        b.route("/social/get_friends", new Handler() {
            @Override
            public Object handle(Request r) {
                ObjectNode me = me(b, r);
                if (me == null) return Reply.error(401, "unknown token");
                ObjectNode user = r.intParam("user_id", -1) == -1 ? me : Backend.find(b.array("users"), "id", r.param("user_id"));
                if (user == null) return Reply.error(404, "no user " + r.param("user_id"));
                List<ObjectNode> list = new ArrayList<ObjectNode>();
                for (ObjectNode f : friends(b, id(user))) {
                    if ((r.intParam("is_online", 0) == 0 || f.path("online").asBoolean())
                            && matches(f, r.param("search", ""))) {
                        list.add(f);
                    }
                }
                return friendList(b, r, page(list, r.intParam("page", 1)));
            }
        });

        // InvitesRequest -> {"count", "invites": [JsonFriend...]}: the friend requests
        // (is_training=0) or diary-access requests (is_training=1) the token's user has not answered.
        b.route("/social/get_invites", new Handler() {
            @Override
            public Object handle(Request r) {
                ObjectNode me = me(b, r);
                if (me == null) return Reply.error(401, "unknown token");
                List<ObjectNode> from = new ArrayList<ObjectNode>();
                for (JsonNode q : b.array(r.intParam("is_training", 0) == 1 ? "diary_access" : "friends")) {
                    ObjectNode u = Backend.find(b.array("users"), "id", q.path("from").asInt());
                    if (q.path("to").asInt() == id(me) && !q.path("accepted").asBoolean() && u != null) from.add(u);
                }
                sort(from);
                ObjectNode reply = Backend.mapper().createObjectNode();
                reply.put("count", from.size());
                reply.put("invites", friendList(b, r, from));
                return reply;
            }
        });

        // PostAddFriendRequest: answers the user's request, or sends one.
        b.route("/social/post_add_friend", new Handler() {
            @Override
            public Object handle(Request r) {
                ObjectNode me = me(b, r);
                ObjectNode user = Backend.find(b.array("users"), "id", r.param("user_id"));
                if (me == null || user == null || user == me) return SocialAccount.status("error");
                ObjectNode q = between(b.array("friends"), id(me), id(user));
                if (q == null) {
                    q = b.array("friends").addObject();
                    q.put("from", id(me));
                    q.put("to", id(user));
                    q.put("accepted", false);
                } else if (q.path("to").asInt() == id(me)) {
                    q.put("accepted", true);
                }
                return SocialAccount.status("success");
            }
        });

        // PostDeleteFriendRequest: ends a friendship, or drops a request either way.
        b.route("/social/post_delete_friend", new Handler() {
            @Override
            public Object handle(Request r) {
                ObjectNode me = me(b, r);
                ObjectNode user = Backend.find(b.array("users"), "id", r.param("user_id"));
                if (me == null || user == null) return SocialAccount.status("error");
                ObjectNode q = between(b.array("friends"), id(me), id(user));
                if (q == null) return SocialAccount.status("not found");
                remove(b.array("friends"), q);
                return SocialAccount.status("success");
            }
        });

        // PostDiaryAccess: the token's user asks to read user_id's training diary.
        b.route("/social/post_request_diary_access", new Handler() {
            @Override
            public Object handle(Request r) {
                ObjectNode me = me(b, r);
                ObjectNode user = Backend.find(b.array("users"), "id", r.param("user_id"));
                if (me == null || user == null || user == me) return SocialAccount.status("error");
                if (request(b.array("diary_access"), id(me), id(user)) == null) {
                    ObjectNode q = b.array("diary_access").addObject();
                    q.put("from", id(me));
                    q.put("to", id(user));
                    q.put("accepted", false);
                }
                return SocialAccount.status("success");
            }
        });

        // PostAcceptDiaryRequest / PostDeclineDiaryRequest: the token's user answers user_id's
        // request to read their diary.
        b.route("/social/post_approve_access", new Handler() {
            @Override
            public Object handle(Request r) {
                ObjectNode q = pendingDiaryRequest(b, r);
                if (q == null) return SocialAccount.status("not found");
                q.put("accepted", true);
                return SocialAccount.status("success");
            }
        });
        b.route("/social/post_decline_access", new Handler() {
            @Override
            public Object handle(Request r) {
                ObjectNode q = pendingDiaryRequest(b, r);
                if (q == null) return SocialAccount.status("not found");
                remove(b.array("diary_access"), q);
                return SocialAccount.status("success");
            }
        });

        // PostInviteFriendRequest: name and email URL-encoded by the app, so decoded twice.
        b.route("/social/post_invite_friend", new Handler() {
            @Override
            public Object handle(Request r) {
                ObjectNode me = me(b, r);
                String name = trim(r.param2("name"));
                String email = trim(r.param2("email"));
                if (me == null) return SocialAccount.status("error");
                if (name.isEmpty() || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    return SocialAccount.status("invalid email");
                }
                if (SocialAccount.byLogin(b, email) != null) return SocialAccount.status("already registered");
                ArrayNode invitations = b.array("invitations");
                ObjectNode i = Backend.mapper().createObjectNode();
                i.put("id", Backend.nextId(invitations));
                i.put("from", id(me));
                i.put("name", name);
                i.put("email", email);
                i.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
                invitations.add(i);
                return SocialAccount.status("success");
            }
        });

        // SearchRequest -> [{"owner_type": "user"|"group", "owner_id", "name", "avatar"}]: users
        // whose name and groups whose title hold the text (any case).
        b.route("/social/get_search", new Handler() {
            @Override
            public Object handle(Request r) {
                String text = r.param("text", "").trim();
                ArrayNode list = Backend.mapper().createArrayNode();
                if (text.isEmpty()) return list;
                List<ObjectNode> users = new ArrayList<ObjectNode>();
                for (JsonNode u : b.array("users")) {
                    if (matches(u, text)) users.add((ObjectNode) u);
                }
                sort(users);
                for (ObjectNode u : users) {
                    ObjectNode o = list.addObject();
                    o.put("owner_type", "user");
                    o.put("owner_id", id(u));
                    o.put("name", u.path("lastname").asText() + " " + u.path("firstname").asText());
                    o.put("avatar", b.fileUrl(r, SocialAccount.str(u, "avatar", SocialAccount.DEFAULT_AVATAR)));
                }
                for (JsonNode g : b.array("groups")) {
                    if (lower(g.path("title").asText()).contains(lower(text))) {
                        ObjectNode o = list.addObject();
                        o.put("owner_type", "group");
                        o.put("owner_id", g.path("id").asInt());
                        o.put("name", g.path("title").asText());
                        o.put("avatar", b.fileUrl(r, g.path("avatar").asText()));
                    }
                }
                return list;
            }
        });
    }

    /**
     * The fields of get_user's reply for user that depend on who asks (me) or on other sections:
     * is_friend, diary_access, can_post (own wall or a friend's), the counts and the photo list.
     */
    static void relation(Backend b, Request r, JsonNode me, JsonNode user, ObjectNode o) {
        boolean self = id(me) == id(user);
        boolean friend = isFriend(b, id(me), id(user));
        o.put("is_friend", friend);
        ObjectNode access = request(b.array("diary_access"), id(me), id(user));
        o.put("diary_access", self || (access != null && access.path("accepted").asBoolean()));
        o.put("can_post", self || friend);
        o.put("friends_count", friends(b, id(user)).size());
        int groups = 0;
        for (JsonNode g : b.array("groups")) {
            for (JsonNode m : g.path("members")) {
                if (m.asInt() == id(user)) groups++;
            }
        }
        o.put("groups_count", groups);
        List<JsonNode> photos = owned(b.array("photos"), id(user));
        o.put("photos_count", photos.size());
        o.put("videos_count", owned(b.array("social_videos"), id(user)).size());
        Collections.sort(photos, new Comparator<JsonNode>() {
            @Override
            public int compare(JsonNode x, JsonNode y) {
                return y.path("date").asText().compareTo(x.path("date").asText());
            }
        });
        ArrayNode list = o.putArray("photos_list");
        for (JsonNode p : photos.subList(0, Math.min(PROFILE_PHOTOS, photos.size()))) {
            ObjectNode photo = list.addObject();
            photo.put("id", p.path("id").asInt());
            photo.put("image", b.fileUrl(r, p.path("file").asText()));
            photo.put("description", p.path("description").asText());
        }
    }

    static ObjectNode me(Backend b, Request r) {
        return Backend.find(b.array("users"), "token", r.param("token"));
    }

    static int id(JsonNode user) {
        return user.path("id").asInt();
    }

    /** The friends of a user, sorted by name. */
    static List<ObjectNode> friends(Backend b, int user) {
        List<ObjectNode> list = new ArrayList<ObjectNode>();
        for (JsonNode q : b.array("friends")) {
            int other = q.path("from").asInt() == user ? q.path("to").asInt()
                    : q.path("to").asInt() == user ? q.path("from").asInt() : -1;
            ObjectNode u = Backend.find(b.array("users"), "id", other);
            if (q.path("accepted").asBoolean() && u != null) list.add(u);
        }
        sort(list);
        return list;
    }

    static boolean isFriend(Backend b, int a, int c) {
        ObjectNode q = between(b.array("friends"), a, c);
        return q != null && q.path("accepted").asBoolean();
    }

    /** The record of from's request to to (accepted or not), or null. */
    static ObjectNode request(ArrayNode section, int from, int to) {
        for (JsonNode q : section) {
            if (q.path("from").asInt() == from && q.path("to").asInt() == to) return (ObjectNode) q;
        }
        return null;
    }

    /** The record between two users, whichever sent it, or null. */
    static ObjectNode between(ArrayNode section, int a, int c) {
        ObjectNode q = request(section, a, c);
        return q != null ? q : request(section, c, a);
    }

    static ObjectNode pendingDiaryRequest(Backend b, Request r) {
        ObjectNode me = me(b, r);
        if (me == null) return null;
        ObjectNode q = request(b.array("diary_access"), r.intParam("user_id", -1), id(me));
        return q == null || q.path("accepted").asBoolean() ? null : q;
    }

    static void remove(ArrayNode section, JsonNode record) {
        for (Iterator<JsonNode> it = section.iterator(); it.hasNext(); ) {
            if (it.next() == record) it.remove();
        }
    }

    /** The records of a section owned by a user ("owner_type" "user"). */
    static List<JsonNode> owned(ArrayNode section, int user) {
        List<JsonNode> list = new ArrayList<JsonNode>();
        for (JsonNode n : section) {
            if (n.path("owner_type").asText().equals("user") && n.path("owner_id").asInt() == user) list.add(n);
        }
        return list;
    }

    /** True when the text (any case) is part of "firstname lastname" or "lastname firstname". */
    static boolean matches(JsonNode user, String text) {
        String first = user.path("firstname").asText();
        String last = user.path("lastname").asText();
        String t = lower(text.trim());
        return lower(first + " " + last).contains(t) || lower(last + " " + first).contains(t);
    }

    static void sort(List<ObjectNode> users) {
        final Collator ru = Collator.getInstance(new Locale("ru"));
        Collections.sort(users, new Comparator<ObjectNode>() {
            @Override
            public int compare(ObjectNode x, ObjectNode y) {
                int c = ru.compare(x.path("lastname").asText(), y.path("lastname").asText());
                return c != 0 ? c : ru.compare(x.path("firstname").asText(), y.path("firstname").asText());
            }
        });
    }

    /** Page n (1-based) of a list. */
    static <T> List<T> page(List<T> list, int n) {
        int from = Math.max(0, (n - 1) * PAGE);
        return from >= list.size() ? Collections.<T>emptyList() : list.subList(from, Math.min(list.size(), from + PAGE));
    }

    /** JsonFriend records: id, firstname, lastname, avatar, is_online. */
    static ArrayNode friendList(Backend b, Request r, List<ObjectNode> users) {
        ArrayNode list = Backend.mapper().createArrayNode();
        for (ObjectNode u : users) {
            ObjectNode f = list.addObject();
            f.put("id", id(u));
            f.put("firstname", u.path("firstname").asText());
            f.put("lastname", u.path("lastname").asText());
            f.put("avatar", b.fileUrl(r, SocialAccount.str(u, "avatar", SocialAccount.DEFAULT_AVATAR)));
            f.put("is_online", u.path("online").asBoolean());
        }
        return list;
    }

    static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    static String lower(String s) {
        return s.toLowerCase(new Locale("ru"));
    }
}
