/*
 * Maps one group of a passage from JSON: its id, name, a playoff flag, the teams in it and the
 * games played. Each game can be turned into a Game through JsonPassageGame.getScoreMap.
 */
package mobi.syderel.sportvisor.data.json_mapping.results;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonPassageGroup {

    @JsonProperty("id")
    int id;

    @JsonProperty("name")
    String name;

    /**
     * Defaults to false when the JSON omits playoff.
     */
    @JsonProperty("playoff")
    boolean playoff;

    @JsonProperty("teams")
    List<JsonPassageTeam> teams;

    /**
     * Null when the key is missing, so callers that iterate over it must check first.
     */
    @JsonProperty("games")
    List<JsonPassageGame> games;

    public JsonPassageGroup() {
        super();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<JsonPassageTeam> getTeams() {
        return teams;
    }

    public void setTeams(List<JsonPassageTeam> teams) {
        this.teams = teams;
    }

    public List<JsonPassageGame> getGames() {
        return games;
    }

    public void setGames(List<JsonPassageGame> games) {
        this.games = games;
    }

    /**
     * Uses the is prefix, which Jackson also accepts as a boolean getter.
     */
    public boolean isPlayoff() {
        return playoff;
    }

    public void setPlayoff(boolean playoff) {
        this.playoff = playoff;
    }

}
