/*
 * Binds a single "fullname" key from a results response; any other key in that object is skipped,
 * and a missing one leaves the name null.
 */
package mobi.syderel.sportvisor.data.json_mapping.results;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonSoccerGoalAuthor {
    @JsonProperty("fullname")
    private String fullname;

    public JsonSoccerGoalAuthor() {
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }
}
