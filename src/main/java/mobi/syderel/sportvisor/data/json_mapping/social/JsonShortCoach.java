/*
 * Binds one element of a profile's "coaches" array, keeping only "name"; any other keys of a coach
 * object are skipped.
 */
package mobi.syderel.sportvisor.data.json_mapping.social;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonShortCoach {
    @JsonProperty("name")
    private String name;

    public JsonShortCoach() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
