/*
 * A bean pairing an integer id with a string read from the JSON key name; that string is exposed
 * through getDistance and setDistance.
 */
package mobi.syderel.sportvisor.data.json_mapping.dicts.athletics;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonAthleticsDistance {

    @JsonProperty("id")
    int id;

    @JsonProperty("name")
    String name;

    /**
     * A no-argument constructor lets the mapper build an instance, which is needed because a
     * second constructor is declared.
     */
    public JsonAthleticsDistance() {
    }

    public JsonAthleticsDistance(int id, String distance) {
        this.id = id;
        this.name = distance;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Returns the value bound from the JSON key name; the key is set by the field annotation, not
     * by this accessor's name.
     */
    public String getDistance() {
        return name;
    }

    public void setDistance(String distance) {
        this.name = distance;
    }
}
