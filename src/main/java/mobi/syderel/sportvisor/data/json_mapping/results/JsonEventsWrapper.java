/*
 * Outer JSON envelope whose only mapped key, events, holds a JsonEvents. Callers unwrap it with
 * getEvents, which returns null when the key is absent.
 */
package mobi.syderel.sportvisor.data.json_mapping.results;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonEventsWrapper {
    @JsonProperty("events")
    JsonEvents events;

    public JsonEventsWrapper() {
        super();
    }

    public JsonEvents getEvents() {
        return events;
    }

    public void setEvents(JsonEvents events) {
        this.events = events;
    }

}
