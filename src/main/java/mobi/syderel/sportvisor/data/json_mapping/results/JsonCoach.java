/*
 * Jackson binding of a first and last name with unknown keys ignored; JsonMembers uses it for both
 * coaches and players.
 */
package mobi.syderel.sportvisor.data.json_mapping.results;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonCoach {
    @JsonProperty("firstname")
    private String firstname;
    @JsonProperty("lastname")
    private String lastname;

    /**
     * No-argument constructor that lets Jackson create the object before filling it.
     */
    public JsonCoach() {
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }
}
