/*
 * Pairs a full name with the list of JsonSoccerEvent objects sent under "events", both bound by
 * Jackson. The list stays null when the key is absent, and each element is mapped by
 * JsonSoccerEvent's own annotations.
 */
package mobi.syderel.sportvisor.data.json_mapping.results;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonSoccerPersonTeam {
    @JsonProperty("fullname")
    private String fullname;
    @JsonProperty("events")
    private List<JsonSoccerEvent> events;

    public JsonSoccerPersonTeam() {
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public List<JsonSoccerEvent> getEvents() {
        return events;
    }

    public void setEvents(List<JsonSoccerEvent> events) {
        this.events = events;
    }
}
