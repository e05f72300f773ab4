/*
 * Jackson binding that pairs one person's full name with that person's basketball statistics, with
 * unknown keys ignored.
 */
package mobi.syderel.sportvisor.data.json_mapping.results;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonBasketballPersonTeam {
    @JsonProperty("fullname")
    private String fullname;
    /**
     * A single events object rather than a list; a missing key leaves it null, so getEvents() has
     * to be checked before its counts are read.
     */
    @JsonProperty("events")
    private JsonBasketballEvents events;

    public JsonBasketballPersonTeam() {
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public JsonBasketballEvents getEvents() {
        return events;
    }

    public void setEvents(JsonBasketballEvents events) {
        this.events = events;
    }
}
