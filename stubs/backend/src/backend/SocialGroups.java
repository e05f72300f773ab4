package backend;

// Stands in for the app's REST backend (not the real one): the social part's groups (lists, title
// search, a group's profile, members, joining and leaving) and the photo lists of users and groups.

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * State used:
 * <ul>
 * <li>"groups" [{"id", "title", "description", "avatar" (file of "images"), "owner_id",
 * "members": [user ids], "requests": [user ids waiting for admission], "open": true|false}]: an
 * open group admits whoever joins; joining a closed one leaves a request. Leaving drops the
 * membership or the request.</li>
 * <li>Read only: "users" (names, avatars, "online"), "photos" and "social_videos" (news area:
 * {"owner_type", "owner_id", "album_id", "file", "description", "date"}) for a group's counts and
 * photo lists.</li>
 * </ul>
 * Members come in pages of {@link SocialProfile#PAGE} sorted by last name, then first name; photos
 * newest first in pages of {@link #PHOTO_PAGE}; group lists whole, sorted by title.
 */
public class SocialGroups {

    static final int PHOTO_PAGE = 12;

    public static void register(final Backend b) {
        // GroupsRequest -> [{"id", "title", "avatar"}]: the groups of user_id (all groups without
        // it) whose title holds the text "title" (any case).
        b.route("/social/get_groups_list", new Handler() {
            @Override
            public Object handle(Request r) {
                if (SocialProfile.me(b, r) == null) return Reply.error(401, "unknown token");
                int user = r.intParam("user_id", -1);
                if (user != -1 && Backend.find(b.array("users"), "id", user) == null) return Reply.error(404, "no user " + user);
                String title = SocialProfile.lower(r.param("title", "").trim());
                List<JsonNode> groups = new ArrayList<JsonNode>();
                for (JsonNode g : b.array("groups")) {
                    if ((user == -1 || isMember(g, user)) && SocialProfile.lower(g.path("title").asText()).contains(title)) {
                        groups.add(g);
                    }
                }
                final Collator ru = Collator.getInstance(new Locale("ru"));
                Collections.sort(groups, new Comparator<JsonNode>() {
                    @Override
                    public int compare(JsonNode x, JsonNode y) {
                        return ru.compare(x.path("title").asText(), y.path("title").asText());
                    }
                });
                ArrayNode list = Backend.mapper().createArrayNode();
                for (JsonNode g : groups) {
                    ObjectNode o = list.addObject();
                    o.put("id", g.path("id").asInt());
                    o.put("title", g.path("title").asText());
                    o.put("avatar", b.fileUrl(r, g.path("avatar").asText()));
                }
                return list;
            }
        });

        // GroupInfoRequest -> JsonGroupInfo; members may post on the group's wall.
        b.route("/social/get_group", new Handler() {
            @Override
            public Object handle(Request r) {
                ObjectNode me = SocialProfile.me(b, r);
                if (me == null) return Reply.error(401, "unknown token");
                ObjectNode g = Backend.find(b.array("groups"), "id", r.param("group_id"));
                if (g == null) return Reply.error(404, "no group " + r.param("group_id"));
                boolean member = isMember(g, SocialProfile.id(me));
                ObjectNode o = Backend.mapper().createObjectNode();
                o.put("id", g.path("id").asInt());
                o.put("title", g.path("title").asText());
                o.put("avatar", b.fileUrl(r, g.path("avatar").asText()));
                o.put("description", g.path("description").asText());
                o.put("members_count", g.path("members").size());
                o.put("photos_count", owned(b.array("photos"), "group", g.path("id").asInt()).size());
                o.put("videos_count", owned(b.array("social_videos"), "group", g.path("id").asInt()).size());
                o.put("is_member", member);
                o.put("can_post", member);
                return o;
            }
        });

        // GroupMembersRequest (no token) -> [JsonFriend...]: is_online=1 only those online,
        // search part of a name; an empty page ends the list.
        b.route("/social/get_group_members", new Handler() {
            @Override
            public Object handle(Request r) {
                ObjectNode g = Backend.find(b.array("groups"), "id", r.param("group_id"));
                if (g == null) return Reply.error(404, "no group " + r.param("group_id"));
                List<ObjectNode> list = new ArrayList<ObjectNode>();
                for (JsonNode m : g.path("members")) {
                    ObjectNode u = Backend.find(b.array("users"), "id", m.asInt());
                    if (u != null && (r.intParam("is_online", 0) == 0 || u.path("online").asBoolean())
                            && SocialProfile.matches(u, r.param("search", ""))) {
                        list.add(u);
                    }
                }
                SocialProfile.sort(list);
                return SocialProfile.friendList(b, r, SocialProfile.page(list, r.intParam("page", 1)));
            }
        });

        // PostJoinGroupRequest (GET): an open group admits the user, a closed one keeps a request.
        b.route("/social/post_join_group", new Handler() {
            @Override
            public Object handle(Request r) {
                ObjectNode me = SocialProfile.me(b, r);
                ObjectNode g = Backend.find(b.array("groups"), "id", r.param("group_id"));
                if (me == null || g == null) return SocialAccount.status("error");
                int id = SocialProfile.id(me);
                if (isMember(g, id)) return SocialAccount.status("already a member");
                if (contains(g.path("requests"), id)) return SocialAccount.status("already requested");
                ids(g, g.path("open").asBoolean() ? "members" : "requests").add(id);
                return SocialAccount.status("success");
            }
        });

        // PostLeaveGroupRequest (GET): drops the user's membership, or the request to join.
        b.route("/social/post_leave_group", new Handler() {
            @Override
            public Object handle(Request r) {
                ObjectNode me = SocialProfile.me(b, r);
                ObjectNode g = Backend.find(b.array("groups"), "id", r.param("group_id"));
                if (me == null || g == null) return SocialAccount.status("error");
                int id = SocialProfile.id(me);
                if (!drop(ids(g, "members"), id) && !drop(ids(g, "requests"), id)) return SocialAccount.status("not a member");
                return SocialAccount.status("success");
            }
        });

        // PhotosRequest -> {"images": [{"id", "image", "description"}]}: photos of
        // owner_type/owner_id, of one album when album_id is given.
        b.route("/social/get_photos", new Handler() {
            @Override
            public Object handle(Request r) {
                List<JsonNode> photos = owned(b.array("photos"), r.param("owner_type", ""), r.intParam("owner_id", -1));
                if (r.has("album_id")) {
                    for (Iterator<JsonNode> it = photos.iterator(); it.hasNext(); ) {
                        if (it.next().path("album_id").asInt() != r.intParam("album_id", -1)) it.remove();
                    }
                }
                Collections.sort(photos, new Comparator<JsonNode>() {
                    @Override
                    public int compare(JsonNode x, JsonNode y) {
                        int c = y.path("date").asText().compareTo(x.path("date").asText());
                        return c != 0 ? c : y.path("id").asInt() - x.path("id").asInt();
                    }
                });
                ObjectNode reply = Backend.mapper().createObjectNode();
                ArrayNode images = reply.putArray("images");
                int from = (r.intParam("page", 1) - 1) * PHOTO_PAGE;
                for (int i = Math.max(0, from); i < Math.min(photos.size(), from + PHOTO_PAGE); i++) {
                    ObjectNode photo = images.addObject();
                    photo.put("id", photos.get(i).path("id").asInt());
                    photo.put("image", b.fileUrl(r, photos.get(i).path("file").asText()));
                    photo.put("description", photos.get(i).path("description").asText());
                }
                return reply;
            }
        });
    }

    static boolean isMember(JsonNode group, int user) {
        return contains(group.path("members"), user);
    }

    static boolean contains(JsonNode ids, int id) {
        for (JsonNode n : ids) {
            if (n.asInt() == id) return true;
        }
        return false;
    }

    /** The group's array of user ids of that name, created when missing. */
    static ArrayNode ids(ObjectNode group, String name) {
        return group.get(name) instanceof ArrayNode ? (ArrayNode) group.get(name) : group.putArray(name);
    }

    /** Removes the id from the array; false if it was not there. */
    static boolean drop(ArrayNode ids, int id) {
        for (Iterator<JsonNode> it = ids.iterator(); it.hasNext(); ) {
            if (it.next().asInt() == id) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    /** The records of a section owned by owner_type/owner_id. */
    static List<JsonNode> owned(ArrayNode section, String type, int owner) {
        List<JsonNode> list = new ArrayList<JsonNode>();
        for (JsonNode n : section) {
            if (n.path("owner_type").asText().equals(type) && n.path("owner_id").asInt() == owner) list.add(n);
        }
        return list;
    }
}
