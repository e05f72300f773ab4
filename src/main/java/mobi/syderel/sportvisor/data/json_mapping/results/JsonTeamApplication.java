/*
 * Maps a team's application to a championship: the team, the championship, its members and a roles
 * map of strings to strings. Jackson fills each field from the key of the same name.
 */
package mobi.syderel.sportvisor.data.json_mapping.results;

import java.util.HashMap;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonTeamApplication {
    /**
     * Declared as a concrete HashMap, so Jackson builds a HashMap. The key order from the JSON is
     * not kept, and a repeated key keeps only its last value.
     */
    @JsonProperty("roles")
    HashMap<String,String> roles;
    @JsonProperty("team")
    JsonTeam team;
    @JsonProperty("members")
    JsonMembers members;
    @JsonProperty("champ")
    JsonChamp champ;

    public JsonTeam getTeam() {
        return team;
    }

    public void setTeam(JsonTeam team) {
        this.team = team;
    }

    public JsonChamp getChamp() {
        return champ;
    }

    public void setChamp(JsonChamp champ) {
        this.champ = champ;
    }

    public HashMap<String, String> getRoles() {
        return roles;
    }

    public void setRoles(HashMap<String, String> roles) {
        this.roles = roles;
    }

    public JsonMembers getMembers() {
        return members;
    }

    public void setMembers(JsonMembers members) {
        this.members = members;
    }
}
