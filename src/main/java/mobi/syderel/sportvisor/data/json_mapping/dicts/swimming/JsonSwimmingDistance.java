/*
 * Jackson binding of the id and distance text of one swimming distance, with unknown keys ignored.
 */
package mobi.syderel.sportvisor.data.json_mapping.dicts.swimming;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Swimming distance of a style. Like JsonAthleticsDistance, the distance text is read from the
 * JSON key "name".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonSwimmingDistance {

    /**
     * Stays 0 when the key is missing.
     */
    @JsonProperty("id")
    int id;

    /**
     * Kept as text, so the distance is shown exactly as the server wrote it, and stays null when
     * absent.
     */
    @JsonProperty("name")
    String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The accessors say distance, but the JSON key is "name".
     */
    public String getDistance() {
        return name;
    }

    public void setDistance(String distance) {
        this.name = distance;
    }
}
