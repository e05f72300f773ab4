/*
 * Holds one decoded response with three separate lists: short championship, club and game records.
 * Jackson fills the package-private fields by their @JsonProperty keys and skips unknown keys.
 * Nothing links the lists to each other, and a key missing from the JSON leaves its list null
 * rather than empty.
 */
package mobi.syderel.sportvisor.data.json_mapping.results;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonPersonalTeamResult {
    @JsonProperty("champs")
    List<JsonShortChamp> champs;
    @JsonProperty("clubs")
    List<JsonShortTeam> clubs;
    @JsonProperty("games")
    List<JsonShortGame> games;

    public List<JsonShortChamp> getChamps() {
        return champs;
    }

    public void setChamps(List<JsonShortChamp> champs) {
        this.champs = champs;
    }

    public List<JsonShortTeam> getClubs() {
        return clubs;
    }

    public void setClubs(List<JsonShortTeam> clubs) {
        this.clubs = clubs;
    }

    public List<JsonShortGame> getGames() {
        return games;
    }

    public void setGames(List<JsonShortGame> games) {
        this.games = games;
    }
}
