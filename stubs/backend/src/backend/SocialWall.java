package backend;

// Stands in for the app's REST backend (not the real one): the social part's walls, training
// diaries, news feed, comments, likes and shares, and the photo and video uploads.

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

/**
 * State used:
 * <ul>
 * <li>"wall" [entry]: wall and diary entries of users and groups, and their comments:
 * <pre>
 * {"id", "owner_type": "user"|"group", "owner_id", "section": "wall"|"diary", "type" (diary only,
 *  e.g. "training"; "" otherwise), "author_type": "user"|"group", "author_id",
 *  "date": "yyyy-MM-dd HH:mm:ss" (distinct: the app tells entries apart by date), "title", "text",
 *  "images": [ids of "photos"], "videos": [ids of "social_videos"], "likes": [user ids],
 *  "origin": id of the entry a shared entry copies (0: none), "parent": 0, or the entry a comment
 *  belongs to (a comment has the owner, section and type of its entry and no attachments)}
 * </pre></li>
 * <li>"photos" [{"id", "owner_type", "owner_id", "album_id" (0: none), "file", "description",
 * "date"}] and "social_videos" [{"id", "owner_type", "owner_id", "youtube_id", "file" (uploads),
 * "title", "description", "date"}]: every stored or uploaded photo and video.</li>
 * <li>Read only: "albums" [{"id", "owner_type", "owner_id"}] (photos area), where an upload may go.</li>
 * <li>Images "wall_*" are generated PNGs of the common "images" section.</li>
 * <li>Read only: "users" (names, avatars), "friends" [{"from", "to", "accepted"}] and
 * "diary_access" [{"from", "to", "accepted"}] (profile area; missing means none), "groups"
 * [{"id", "title", "avatar", "members"}].</li>
 * </ul>
 * Rules: a wall is readable by anyone; a user's diary by its owner and the users whose access the
 * owner accepted; a group's diary by its members. One posts on one's own wall, a friend's wall, the
 * wall of a group one belongs to, and one's own diary; one comments on any entry one can read.
 * Lists come newest first in pages of {@link #PAGE}; comments oldest first.
 */
public class SocialWall {

    static final int PAGE = 5;

    public static void register(final Backend b) {
        // WallRequest (no token) -> [entry...]: top-level wall entries of owner_type/owner_id.
        b.route("/social/get_wall", new Handler() {
            @Override
            public Object handle(Request r) {
                return page(b, r, entries(b, r.param("owner_type", ""), r.intParam("owner_id", -1), "wall"));
            }
        });

        // DiaryRequest -> [entry...] of a diary the token's user may read.
        b.route("/social/get_diary", new Handler() {
            @Override
            public Object handle(Request r) {
                ObjectNode me = me(b, r);
                String type = r.param("owner_type", "");
                int owner = r.intParam("owner_id", -1);
                if (me == null || !canReadDiary(b, id(me), type, owner)) return Reply.error(403, "no access");
                return page(b, r, entries(b, type, owner, "diary"));
            }
        });

        // NewsRequest -> [entry...]: wall entries on the walls of the user's friends and groups, and
        // those the friends wrote.
        b.route("/social/get_feed", new Handler() {
            @Override
            public Object handle(Request r) {
                ObjectNode me = me(b, r);
                if (me == null) return Reply.error(401, "unknown token");
                List<ObjectNode> list = new ArrayList<ObjectNode>();
                for (JsonNode e : b.array("wall")) {
                    if (e.path("parent").asInt() != 0 || !e.path("section").asText().equals("wall")) continue;
                    boolean friendWall = isUser(e, "owner") && isFriend(b, id(me), e.path("owner_id").asInt());
                    boolean groupWall = !isUser(e, "owner") && isMember(b, id(me), e.path("owner_id").asInt());
                    boolean byFriend = isUser(e, "author") && isFriend(b, id(me), e.path("author_id").asInt());
                    if (friendWall || groupWall || byFriend) list.add((ObjectNode) e);
                }
                return page(b, r, newestFirst(list));
            }
        });

        // WallItemRequest, section 0 (no token) -> the wall entry with its comments.
        b.route("/social/get_wall_entry", new Handler() {
            @Override
            public Object handle(Request r) {
                ObjectNode e = entry(b, r.intParam("id", -1), "wall");
                return e == null ? Reply.error(404, "no entry") : full(b, r, e);
            }
        });

        // WallItemRequest, section 1 -> the diary entry with its comments, for one who may read it.
        b.route("/social/get_diary_entry", new Handler() {
            @Override
            public Object handle(Request r) {
                ObjectNode me = me(b, r);
                ObjectNode e = entry(b, r.intParam("id", -1), "diary");
                if (e == null) return Reply.error(404, "no entry");
                if (me == null || !canReadDiary(b, id(me), e.path("owner_type").asText(), e.path("owner_id").asInt())) {
                    return Reply.error(403, "no access");
                }
                return full(b, r, e);
            }
        });

        // PostWallRequest (form): owner_type, owner_id, token, section, text, type (diary), then
        // parent_id (a comment) or images / videos ("12,15": ids of the user's uploads).
        b.route("/social/post_wall", new Handler() {
            @Override
            public Object handle(Request r) {
                ObjectNode me = me(b, r);
                if (me == null) return SocialAccount.status("unknown token");
                String text = r.param("text", "").trim();
                ObjectNode e = Backend.mapper().createObjectNode();
                ArrayNode images = Backend.mapper().createArrayNode();
                ArrayNode videos = Backend.mapper().createArrayNode();
                int parentId = r.intParam("parent_id", 0);
                if (parentId != 0) {
                    ObjectNode parent = entry(b, parentId, null);
                    if (parent == null || parent.path("parent").asInt() != 0 || !canRead(b, id(me), parent)) return SocialAccount.status("no entry");
                    if (text.isEmpty()) return SocialAccount.status("empty");
                    e.put("owner_type", parent.path("owner_type").asText());
                    e.put("owner_id", parent.path("owner_id").asInt());
                    e.put("section", parent.path("section").asText());
                    e.put("type", parent.path("type").asText());
                } else {
                    String ownerType = r.param("owner_type", "");
                    int owner = r.intParam("owner_id", -1);
                    String section = r.param("section", "");
                    if (!canPost(b, id(me), ownerType, owner, section)) return SocialAccount.status("not allowed");
                    if (!own(b, "photos", me, r.param("images"), images) || !own(b, "social_videos", me, r.param("videos"), videos)) {
                        return SocialAccount.status("unknown attachment");
                    }
                    if (text.isEmpty() && images.size() == 0 && videos.size() == 0) return SocialAccount.status("empty");
                    e.put("owner_type", ownerType);
                    e.put("owner_id", owner);
                    e.put("section", section);
                    e.put("type", section.equals("diary") ? r.param("type", "") : "");
                }
                ArrayNode wall = b.array("wall");
                e.put("id", Backend.nextId(wall));
                e.put("author_type", "user");
                e.put("author_id", id(me));
                e.put("date", freeDate(b));
                e.put("title", "");
                e.put("text", text);
                e.put("images", images);
                e.put("videos", videos);
                e.putArray("likes");
                e.put("origin", 0);
                e.put("parent", parentId);
                wall.add(e);
                return SocialAccount.status("success");
            }
        });

        // PostLikeRequest (type=wall): one like per user and entry (or comment).
        b.route("/social/post_like", new Handler() {
            @Override
            public Object handle(Request r) {
                ObjectNode me = me(b, r);
                ObjectNode e = entry(b, r.intParam("id", -1), null);
                if (me == null || e == null || !"wall".equals(r.param("type")) || !canRead(b, id(me), e)) {
                    return SocialAccount.status("error");
                }
                ArrayNode likes = e.has("likes") ? (ArrayNode) e.get("likes") : e.putArray("likes");
                for (JsonNode l : likes) {
                    if (l.asInt() == id(me)) return SocialAccount.status("already liked");
                }
                likes.add(id(me));
                return SocialAccount.status("success");
            }
        });

        // PostShareRequest: copies a wall entry to the user's own wall, naming its origin; one's
        // own entries and entries shared before are refused.
        b.route("/social/post_share", new Handler() {
            @Override
            public Object handle(Request r) {
                ObjectNode me = me(b, r);
                ObjectNode source = entry(b, r.intParam("id", -1), "wall");
                if (me == null || source == null || source.path("parent").asInt() != 0) return SocialAccount.status("error");
                if (source.path("origin").asInt() != 0) source = entry(b, source.path("origin").asInt(), "wall");
                if (source == null || (isUser(source, "author") && source.path("author_id").asInt() == id(me))) {
                    return SocialAccount.status("own entry");
                }
                for (JsonNode e : b.array("wall")) {
                    if (e.path("origin").asInt() == source.path("id").asInt() && isUser(e, "owner")
                            && e.path("owner_id").asInt() == id(me)) {
                        return SocialAccount.status("already shared");
                    }
                }
                ArrayNode wall = b.array("wall");
                ObjectNode e = Backend.mapper().createObjectNode();
                e.putAll(source);
                e.put("id", Backend.nextId(wall));
                e.put("owner_type", "user");
                e.put("owner_id", id(me));
                e.put("author_type", "user");
                e.put("author_id", id(me));
                e.put("date", freeDate(b));
                e.putArray("likes");
                e.put("origin", source.path("id").asInt());
                wall.add(e);
                return SocialAccount.status("success");
            }
        });

        // Photo uploads (multipart: token, image file; album_id and description, URL-encoded by
        // the app, optional) -> {"status", "id"} of the new photo, the user's, or the owner's of
        // the album (one of the user's, or of a group the user belongs to).
        b.route("/social/post_image_file", new Handler() {
            @Override
            public Object handle(Request r) {
                ObjectNode me = me(b, r);
                Request.FilePart file = r.file("image");
                if (me == null || file == null || file.bytes.length == 0) return Reply.error(400, "no user or image");
                ObjectNode album = Backend.find(b.array("albums"), "id", r.intParam("album_id", 0));
                if (r.intParam("album_id", 0) != 0 && (album == null || !(isUser(album, "owner")
                        ? album.path("owner_id").asInt() == id(me) : isMember(b, id(me), album.path("owner_id").asInt())))) {
                    return Reply.error(403, "not an album of the user or of a group of the user");
                }
                ObjectNode p = upload(b, "photos", me, file);
                if (album != null) {
                    p.put("owner_type", album.path("owner_type").asText());
                    p.put("owner_id", album.path("owner_id").asInt());
                }
                p.put("album_id", album == null ? 0 : id(album));
                p.put("description", trim(r.param2("description")));
                return uploaded(p);
            }
        });

        // Video uploads (multipart: token, video file; title and description optional) ->
        // {"status", "id"}; the stored video gets a player id of its own.
        b.route("/social/post_video", new Handler() {
            @Override
            public Object handle(Request r) {
                ObjectNode me = me(b, r);
                Request.FilePart file = r.file("video");
                if (me == null || file == null || file.bytes.length == 0) return Reply.error(400, "no user or video");
                ObjectNode v = upload(b, "social_videos", me, file);
                v.put("youtube_id", String.format(Locale.US, "up%09d", v.path("id").asInt()));
                v.put("title", trim(r.param2("title")));
                v.put("description", trim(r.param2("description")));
                return uploaded(v);
            }
        });
    }

    static ObjectNode me(Backend b, Request r) {
        return Backend.find(b.array("users"), "token", r.param("token"));
    }

    static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    static int id(JsonNode n) {
        return n.path("id").asInt();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** Now, or the first later second no entry has yet. */
    static String freeDate(Backend b) {
        long t = new Date().getTime();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        while (Backend.find(b.array("wall"), "date", f.format(new Date(t))) != null) t += 1000;
        return f.format(new Date(t));
    }

    static boolean isUser(JsonNode e, String who) {
        return e.path(who + "_type").asText().equals("user");
    }

    /** An entry or comment by id, of that section (any when null). */
    static ObjectNode entry(Backend b, int id, String section) {
        ObjectNode e = Backend.find(b.array("wall"), "id", id);
        return e == null || (section != null && !e.path("section").asText().equals(section)) ? null : e;
    }

    /** Top-level entries of one wall or diary, newest first. */
    static List<ObjectNode> entries(Backend b, String ownerType, int owner, String section) {
        List<ObjectNode> list = new ArrayList<ObjectNode>();
        for (JsonNode e : b.array("wall")) {
            if (e.path("parent").asInt() == 0 && e.path("section").asText().equals(section)
                    && e.path("owner_type").asText().equals(ownerType) && e.path("owner_id").asInt() == owner) {
                list.add((ObjectNode) e);
            }
        }
        return newestFirst(list);
    }

    static List<ObjectNode> newestFirst(List<ObjectNode> list) {
        Collections.sort(list, new Comparator<ObjectNode>() {
            @Override
            public int compare(ObjectNode x, ObjectNode y) {
                int c = y.path("date").asText().compareTo(x.path("date").asText());
                return c != 0 ? c : id(y) - id(x);
            }
        });
        return list;
    }

    /** Page "page" (from 1) of the entries, as the app's short entries. */
    static ArrayNode page(Backend b, Request r, List<ObjectNode> list) {
        ArrayNode out = Backend.mapper().createArrayNode();
        int from = (r.intParam("page", 1) - 1) * PAGE;
        for (int i = Math.max(0, from); i < Math.min(list.size(), from + PAGE); i++) {
            out.add(brief(b, r, list.get(i)));
        }
        return out;
    }

    static boolean isFriend(Backend b, int a, int c) {
        for (JsonNode f : b.array("friends")) {
            int from = f.path("from").asInt(), to = f.path("to").asInt();
            if (f.path("accepted").asBoolean() && ((from == a && to == c) || (from == c && to == a))) return true;
        }
        return false;
    }

    static boolean isMember(Backend b, int user, int group) {
        ObjectNode g = Backend.find(b.array("groups"), "id", group);
        if (g == null) return false;
        for (JsonNode m : g.path("members")) {
            if (m.asInt() == user) return true;
        }
        return false;
    }

    static boolean canReadDiary(Backend b, int me, String ownerType, int owner) {
        if (ownerType.equals("group")) return isMember(b, me, owner);
        if (!ownerType.equals("user")) return false;
        if (me == owner) return true;
        for (JsonNode a : b.array("diary_access")) {
            if (a.path("from").asInt() == me && a.path("to").asInt() == owner && a.path("accepted").asBoolean()) return true;
        }
        return false;
    }

    static boolean canRead(Backend b, int me, JsonNode e) {
        return !e.path("section").asText().equals("diary")
                || canReadDiary(b, me, e.path("owner_type").asText(), e.path("owner_id").asInt());
    }

    static boolean canPost(Backend b, int me, String ownerType, int owner, String section) {
        if (section.equals("diary")) return ownerType.equals("user") && owner == me;
        if (!section.equals("wall")) return false;
        if (ownerType.equals("group")) return isMember(b, me, owner);
        return ownerType.equals("user") && Backend.find(b.array("users"), "id", owner) != null
                && (owner == me || isFriend(b, me, owner));
    }

    /** Parses "12,15" into ids, each a record of the section the user uploaded; false if any is not. */
    static boolean own(Backend b, String section, JsonNode me, String ids, ArrayNode into) {
        if (ids == null || ids.trim().isEmpty()) return true;
        for (String s : ids.split(",")) {
            ObjectNode n = Backend.find(b.array(section), "id", s.trim());
            if (n == null || !isUser(n, "owner") || n.path("owner_id").asInt() != id(me)) return false;
            into.add(id(n));
        }
        return true;
    }

    static ObjectNode upload(Backend b, String section, JsonNode me, Request.FilePart file) {
        ArrayNode list = b.array(section);
        ObjectNode n = list.addObject();
        n.put("id", Backend.nextId(list));
        n.put("owner_type", "user");
        n.put("owner_id", id(me));
        n.put("file", b.storeFile(file.filename, file.bytes, file.contentType));
        n.put("date", now());
        return n;
    }

    static ObjectNode uploaded(JsonNode n) {
        ObjectNode o = SocialAccount.status("success");
        o.put("id", id(n));
        return o;
    }

    /** Name and avatar URL of a user or group, by "<who>_type" and "<who>_id" of a record. */
    static String[] who(Backend b, Request r, JsonNode e, String who) {
        boolean user = isUser(e, who);
        ObjectNode n = Backend.find(b.array(user ? "users" : "groups"), "id", e.path(who + "_id").asInt());
        if (n == null) return new String[] {"", b.fileUrl(r, SocialAccount.DEFAULT_AVATAR)};
        String name = user ? n.path("firstname").asText() + " " + n.path("lastname").asText() : n.path("title").asText();
        return new String[] {name, b.fileUrl(r, SocialAccount.str(n, "avatar", SocialAccount.DEFAULT_AVATAR))};
    }

    /** JsonWallItemShort: the entry with its counts, attachments and origin. */
    static ObjectNode brief(Backend b, Request r, JsonNode e) {
        ObjectNode o = Backend.mapper().createObjectNode();
        String[] author = who(b, r, e, "author");
        o.put("id", id(e));
        o.put("author_type", e.path("author_type").asText());
        o.put("author_id", e.path("author_id").asInt());
        o.put("name", author[0]);
        o.put("avatar", author[1]);
        o.put("date", e.path("date").asText());
        o.put("title", e.path("title").asText());
        o.put("text", e.path("text").asText());
        o.put("likes", e.path("likes").size());
        o.put("comments", comments(b, id(e)).size());
        ArrayNode images = o.putArray("images");
        for (JsonNode i : e.path("images")) {
            ObjectNode p = Backend.find(b.array("photos"), "id", i.asInt());
            if (p == null) continue;
            ObjectNode photo = images.addObject();
            photo.put("id", id(p));
            photo.put("image", b.fileUrl(r, p.path("file").asText()));
            photo.put("description", p.path("description").asText());
        }
        ArrayNode videos = o.putArray("videos");
        for (JsonNode i : e.path("videos")) {
            ObjectNode v = Backend.find(b.array("social_videos"), "id", i.asInt());
            if (v == null) continue;
            ObjectNode video = videos.addObject();
            video.put("id", id(v));
            video.put("youtube_id", v.path("youtube_id").asText());
            video.put("title", v.path("title").asText());
            video.put("date", v.path("date").asText());
        }
        ObjectNode source = e.path("origin").asInt() == 0 ? null : entry(b, e.path("origin").asInt(), null);
        if (source != null) {
            String[] by = who(b, r, source, "author");
            ObjectNode origin = o.putObject("origin");
            origin.put("id", id(source));
            origin.put("name", by[0]);
            origin.put("logo", by[1]);
        }
        return o;
    }

    /** JsonWallItem: brief, plus owner, type and the comments. */
    static ObjectNode full(Backend b, Request r, JsonNode e) {
        ObjectNode o = brief(b, r, e);
        o.put("owner_type", e.path("owner_type").asText());
        o.put("owner_id", e.path("owner_id").asInt());
        o.put("type", e.path("type").asText());
        ArrayNode list = o.putArray("comments");
        List<ObjectNode> comments = newestFirst(comments(b, id(e)));
        Collections.reverse(comments);
        for (ObjectNode c : comments) {
            ObjectNode u = Backend.find(b.array("users"), "id", c.path("author_id").asInt());
            ObjectNode out = list.addObject();
            out.put("user_id", c.path("author_id").asInt());
            out.put("lastname", u == null ? "" : u.path("lastname").asText());
            out.put("firstname", u == null ? "" : u.path("firstname").asText());
            out.put("avatar", who(b, r, c, "author")[1]);
            out.put("text", c.path("text").asText());
            out.put("date", c.path("date").asText());
            out.put("likes", c.has("likes") ? c.get("likes") : Backend.mapper().createArrayNode());
        }
        return o;
    }

    static List<ObjectNode> comments(Backend b, int entry) {
        List<ObjectNode> list = new ArrayList<ObjectNode>();
        for (JsonNode c : b.array("wall")) {
            if (c.path("parent").asInt() == entry) list.add((ObjectNode) c);
        }
        return list;
    }
}
