package backend;

// Stands in for the app's REST backend (not the real one): the video section
// (VideoSectionsRequest, ListVideoRequest, VideoRequest on api.backend.example).

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * State used: "videos" {page_size, sports: [{id, sections: [{id, title}]}],
 * list: [{id, sport, section, title, youtube_id, date}]}.
 */
public class Video {

    public static void register(final Backend b) {
        // VideoSectionsRequest -> JsonVideoSporttypes: [{"id": 1, "sections": [{"id", "title"}]}, ...]
        b.route("/video/get_sport_types", new Handler() {
            @Override
            public Object handle(Request r) {
                ArrayNode list = Backend.mapper().createArrayNode();
                for (JsonNode sport : b.object("videos").path("sports")) {
                    ObjectNode o = list.addObject();
                    o.put("id", sport.path("id").asInt());
                    ArrayNode sections = o.putArray("sections");
                    for (JsonNode s : sport.path("sections")) {
                        ObjectNode section = sections.addObject();
                        section.put("id", s.path("id").asInt());
                        section.put("title", s.path("title").asText());
                    }
                }
                return list;
            }
        });

        // ListVideoRequest -> JsonVideos: the videos of one sport and section, newest first,
        // page_size a page (page counted from 1); [] past the last page.
        b.route("/video/get_videos_list", new Handler() {
            @Override
            public Object handle(Request r) {
                ObjectNode videos = b.object("videos");
                int type = r.intParam("type", 0);
                int section = r.intParam("section", 0);
                int page = r.intParam("page", 1);
                int size = videos.path("page_size").asInt(10);
                List<JsonNode> found = new ArrayList<JsonNode>();
                for (JsonNode v : videos.path("list")) {
                    if (v.path("sport").asInt() == type && v.path("section").asInt() == section) found.add(v);
                }
                Collections.sort(found, new Comparator<JsonNode>() {
                    @Override
                    public int compare(JsonNode a, JsonNode c) {
                        return c.path("date").asText().compareTo(a.path("date").asText());
                    }
                });
                ArrayNode list = Backend.mapper().createArrayNode();
                for (int i = Math.max(0, (page - 1) * size); i < Math.min(found.size(), page * size); i++) {
                    list.add(reply(found.get(i)));
                }
                return list;
            }
        });

        // VideoRequest -> JsonVideo {"id", "title", "youtube_id", "date"}
        b.route("/video/get_video", new Handler() {
            @Override
            public Object handle(Request r) {
                ObjectNode v = Backend.find((ArrayNode) b.object("videos").path("list"), "id", r.intParam("id", 0));
                return v == null ? Reply.error(404, "no video " + r.param("id")) : reply(v);
            }
        });
    }

    private static ObjectNode reply(JsonNode v) {
        ObjectNode o = Backend.mapper().createObjectNode();
        o.put("id", v.path("id").asInt());
        o.put("title", v.path("title").asText());
        o.put("youtube_id", v.path("youtube_id").asText());
        o.put("date", v.path("date").asText());
        return o;
    }
}
