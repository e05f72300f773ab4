/*
 * Pairs one team with the full JsonChamp records of its championships, unlike
 * JsonPersonalTeamResult, which carries only short championship entries.
 */
package mobi.syderel.sportvisor.data.json_mapping.results;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonTeamChamps {
    /**
     * Null, not empty, when the champs key is missing.
     */
    @JsonProperty("champs")
    List<JsonChamp> champs;
    @JsonProperty("team")
    JsonTeam team;

    public JsonTeam getTeam() {
        return team;
    }

    public void setTeam(JsonTeam team) {
        this.team = team;
    }

    public List<JsonChamp> getChamps() {
        return champs;
    }

    public void setChamps(List<JsonChamp> champs) {
        this.champs = champs;
    }
}
