/*
 * Jackson binding that pairs one person's full name with that person's list of hockey events, with
 * unknown keys ignored.
 */
package mobi.syderel.sportvisor.data.json_mapping.results;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonHokkeyPersonTeam {
    @JsonProperty("fullname")
    private String fullname;
    /**
     * A list here, unlike the single events object of the basketball type; a missing key leaves
     * null rather than an empty list.
     */
    @JsonProperty("events")
    private List<JsonHokkeyEvent> events;

    public JsonHokkeyPersonTeam() {
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public List<JsonHokkeyEvent> getEvents() {
        return events;
    }

    public void setEvents(List<JsonHokkeyEvent> events) {
        this.events = events;
    }
}
