/*
 * Maps one hockey event from JSON: a type code and a time.
 */
package mobi.syderel.sportvisor.data.json_mapping.results;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonHokkeyEvent {

    @JsonProperty("type")
    String type;

    @JsonProperty("time")
    int time;

    public JsonHokkeyEvent() {
        super();
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Checks goal, goalpass and enter in turn, returning a fixed label for each and null for any
     * other code. The type must be set first, since equals is called on it.
     */
    public String getName() {
        return type.equals("goal") ? "Шайба" : type.equals("goalpass") ? "Голевая передача" : type.equals("enter") ? "Проход" : null;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

}
