/*
 * Groups goal authors by side, decoded from the home and guest keys of a match's goals object: one
 * list for the home team and one for the guest team.
 */
package mobi.syderel.sportvisor.data.json_mapping.results;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonSoccerScore {
    /**
     * Either list is null if its key is missing. Entries keep the order they had in the JSON.
     */
    @JsonProperty("home")
    List<JsonSoccerGoalAuthor> home;
    @JsonProperty("guest")
    List<JsonSoccerGoalAuthor> guest;

    public List<JsonSoccerGoalAuthor> getHome() {
        return home;
    }

    public void setHome(List<JsonSoccerGoalAuthor> home) {
        this.home = home;
    }

    public List<JsonSoccerGoalAuthor> getGuest() {
        return guest;
    }

    public void setGuest(List<JsonSoccerGoalAuthor> guest) {
        this.guest = guest;
    }
}
