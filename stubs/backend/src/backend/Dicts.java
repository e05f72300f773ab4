package backend;

// Stands in for the app's REST backend (not the real one): the dictionaries read at start
// (LoadActivity: SporttypeRequest, RatingTypeRequest).

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * State used: "sporttypes" [{id, title, rating_types: [name...]}] and
 * "rating_types" {name: {title, img}} where img names a file of "images".
 */
public class Dicts {

    public static void register(final Backend b) {
        // SporttypeRequest -> JsonSporttypesList: [{"id": 1, "title": "Плавание"}, ...]
        b.route("/results/index", new Handler() {
            @Override
            public Object handle(Request r) {
                ArrayNode list = Backend.mapper().createArrayNode();
                for (JsonNode sport : b.array("sporttypes")) {
                    ObjectNode o = list.addObject();
                    o.put("id", sport.path("id").asInt());
                    o.put("title", sport.path("title").asText());
                }
                return list;
            }
        });

        // RatingTypeRequest -> JsonRatingTypesList: {"<sport id>": [{"ratingtype_title",
        // "ratingtype_name", "img"}], ...}; ratingtype_name becomes "top_number" of the rating
        // screens ("top100-season-period" / "archive" open the archive layouts).
        b.route("/dict/rating_types", new Handler() {
            @Override
            public Object handle(Request r) {
                ObjectNode types = b.object("rating_types");
                ObjectNode map = Backend.mapper().createObjectNode();
                for (JsonNode sport : b.array("sporttypes")) {
                    ArrayNode list = map.putArray(String.valueOf(sport.path("id").asInt()));
                    for (JsonNode name : sport.path("rating_types")) {
                        JsonNode type = types.path(name.asText());
                        ObjectNode o = list.addObject();
                        o.put("ratingtype_title", type.path("title").asText());
                        o.put("ratingtype_name", name.asText());
                        o.put("img", b.fileUrl(r, type.path("img").asText()));
                    }
                }
                return map;
            }
        });
    }
}
