/*
 * Collects the three result lists of one search response: people, users and teams, each element
 * bound by its own class (JsonPerson, JsonUser, JsonTeam from this package). A list whose key is
 * missing stays null rather than empty, so callers must check each one before iterating.
 */
package mobi.syderel.sportvisor.data.json_mapping.results;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonSearchResults {
    @JsonProperty("people")
    private List<JsonPerson> people;
    @JsonProperty("users")
    private List<JsonUser> users;
    @JsonProperty("teams")
    private List<JsonTeam> teams;

    public JsonSearchResults() {
    }

    public List<JsonPerson> getPeople() {
        return people;
    }

    public void setPeople(List<JsonPerson> people) {
        this.people = people;
    }

    public List<JsonUser> getUsers() {
        return users;
    }

    public void setUsers(List<JsonUser> users) {
        this.users = users;
    }

    public List<JsonTeam> getTeams() {
        return teams;
    }

    public void setTeams(List<JsonTeam> teams) {
        this.teams = teams;
    }
}
