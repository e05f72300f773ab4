/*
 * Concrete ArrayList of JsonPersonalRating, giving Jackson a fixed element type when it binds a
 * top-level JSON array.
 */
package mobi.syderel.sportvisor.data.json_mapping.ratings;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonPersonalRatingList extends ArrayList<JsonPersonalRating> {

    private static final long serialVersionUID = 4915387335623063686L;

}
