package backend;

// Stands in for the app's REST backend (not the real one): the social part's photo albums and the
// videos of a user or group. The photo lists (/social/get_photos) are SocialGroups', the uploads
// (/social/post_image_file, /social/post_video) SocialWall's.

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * State used:
 * <ul>
 * <li>"albums" [{"id", "owner_type": "user"|"group", "owner_id", "title"}]: the photo albums.</li>
 * <li>Album photos, and "alb_empty.png" (the cover of an album without photos), are generated
 * PNGs of the common "images" section.</li>
 * <li>Read only: "photos" [{"id", "owner_type", "owner_id", "album_id" (0: none), "file",
 * "description", "date"}] and "social_videos" [{"id", "owner_type", "owner_id", "youtube_id",
 * "title", "description", "date"}] (news area; the uploads add to them), "users", "groups".</li>
 * </ul>
 * Rules: an owner's albums come by id, then, if the owner has photos outside any album, the album
 * "Без альбома" with id 0 (get_photos with album_id=0 lists them). An album's cover is its newest
 * photo. Videos come newest first (date, then id) in pages of {@link #PAGE} (page counted from 1;
 * none past the last).
 */
public class SocialPhotos {

    static final int PAGE = 12;
    static final String EMPTY_COVER = "alb_empty.png";

    public static void register(final Backend b) {
        // PhotoAlbumsRequest -> JsonPhotoAlbums [{"id", "title", "cover"}] of owner_type/owner_id.
        b.route("/social/get_photo_albums", new Handler() {
            @Override
            public Object handle(Request r) {
                if (SocialWall.me(b, r) == null) return Reply.error(401, "unknown token");
                String type = r.param("owner_type", "");
                int owner = r.intParam("owner_id", -1);
                if (!exists(b, type, owner)) return Reply.error(404, "no owner " + type + " " + owner);
                ArrayNode list = Backend.mapper().createArrayNode();
                for (JsonNode a : b.array("albums")) {
                    if (owns(a, type, owner)) {
                        add(b, r, list, SocialWall.id(a), a.path("title").asText(), photos(b, type, owner, SocialWall.id(a)));
                    }
                }
                List<JsonNode> loose = photos(b, type, owner, 0);
                if (!loose.isEmpty()) add(b, r, list, 0, "Без альбома", loose);
                return list;
            }
        });

        // VideosRequest -> JsonVideos {"videos": [{"id", "youtube_id", "title", "date"}]}: the
        // owner's videos, one page.
        b.route("/social/get_videos", new Handler() {
            @Override
            public Object handle(Request r) {
                if (SocialWall.me(b, r) == null) return Reply.error(401, "unknown token");
                String type = r.param("owner_type", "");
                int owner = r.intParam("owner_id", -1);
                if (!exists(b, type, owner)) return Reply.error(404, "no owner " + type + " " + owner);
                List<JsonNode> list = new ArrayList<JsonNode>();
                for (JsonNode v : b.array("social_videos")) {
                    if (owns(v, type, owner)) list.add(v);
                }
                ObjectNode o = Backend.mapper().createObjectNode();
                ArrayNode videos = o.putArray("videos");
                for (JsonNode v : page(newestFirst(list), r)) {
                    ObjectNode video = videos.addObject();
                    video.put("id", SocialWall.id(v));
                    video.put("youtube_id", v.path("youtube_id").asText());
                    video.put("title", v.path("title").asText());
                    video.put("date", v.path("date").asText());
                }
                return o;
            }
        });
    }

    static boolean exists(Backend b, String type, int owner) {
        return (type.equals("user") || type.equals("group"))
                && Backend.find(b.array(type.equals("user") ? "users" : "groups"), "id", owner) != null;
    }

    static boolean owns(JsonNode n, String type, int owner) {
        return n.path("owner_type").asText().equals(type) && n.path("owner_id").asInt() == owner;
    }

    /** The owner's photos of one album (0: those outside any album), newest first. */
    static List<JsonNode> photos(Backend b, String type, int owner, int album) {
        List<JsonNode> list = new ArrayList<JsonNode>();
        for (JsonNode p : b.array("photos")) {
            if (owns(p, type, owner) && p.path("album_id").asInt() == album) list.add(p);
        }
        return newestFirst(list);
    }

    static List<JsonNode> newestFirst(List<JsonNode> list) {
        Collections.sort(list, new Comparator<JsonNode>() {
            @Override
            public int compare(JsonNode x, JsonNode y) {
                int c = y.path("date").asText().compareTo(x.path("date").asText());
                return c != 0 ? c : SocialWall.id(y) - SocialWall.id(x);
            }
        });
        return list;
    }

    /** Page "page" of a list. */
    static List<JsonNode> page(List<JsonNode> list, Request r) {
        int from = (r.intParam("page", 1) - 1) * PAGE;
        return from < 0 || from >= list.size() ? new ArrayList<JsonNode>() : list.subList(from, Math.min(list.size(), from + PAGE));
    }

    /** An album of the list; its cover is the newest of its photos (newest first). */
    static void add(Backend b, Request r, ArrayNode list, int id, String title, List<JsonNode> photos) {
        ObjectNode a = list.addObject();
        a.put("id", id);
        a.put("title", title);
        a.put("cover", b.fileUrl(r, photos.isEmpty() ? EMPTY_COVER : photos.get(0).path("file").asText()));
    }
}
