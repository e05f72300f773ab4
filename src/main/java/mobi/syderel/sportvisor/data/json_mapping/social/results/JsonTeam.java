/*
 * Holds a team as Jackson reads it, keeping only its name. Every other key in the team object is
 * skipped, and a missing name leaves null.
 */
package mobi.syderel.sportvisor.data.json_mapping.social.results;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonTeam {
    @JsonProperty("name")
    private String name;

    public JsonTeam() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
