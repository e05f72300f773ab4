/*
 * Jackson binding of a team's two member lists, coaches and players, with unknown keys ignored.
 */
package mobi.syderel.sportvisor.data.json_mapping.results;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonMembers {
    @JsonProperty("coaches")
    private List<JsonCoach> coaches;
    /**
     * Players reuse JsonCoach, since only the first and last name are bound for either list; an
     * absent key leaves null.
     */
    @JsonProperty("players")
    private List<JsonCoach> players;

    public JsonMembers() {
    }

    public List<JsonCoach> getCoaches() {
        return coaches;
    }

    public void setCoaches(List<JsonCoach> coaches) {
        this.coaches = coaches;
    }

    public List<JsonCoach> getPlayers() {
        return players;
    }

    public void setPlayers(List<JsonCoach> players) {
        this.players = players;
    }
}
