/*
 * Maps one timed soccer event, a type code plus an integer time, and turns the type into a fixed
 * display label.
 */
package mobi.syderel.sportvisor.data.json_mapping.results;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonSoccerEvent {
    @JsonProperty("type")
    String type;
    @JsonProperty("time")
    int time;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getTime() {
        return time;
    }
    // Display label for the event type, or null for unknown types
    public String getName(){
        // Matching is exact and case-sensitive against three codes: goal, goalpass and enter. type
        // must be non-null, or equals throws NullPointerException, as happens when the JSON
        // omitted type.
        return type.equals("goal")?"Гол":type.equals("goalpass")?"Голевая":type.equals("enter")?"Выход":null;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
