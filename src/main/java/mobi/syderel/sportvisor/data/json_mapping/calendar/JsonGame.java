/*
 * Jackson-mapped match record with an id, the home and guest teams as nested JsonTeam objects, and
 * each side's score. Unknown JSON keys are ignored.
 */
package mobi.syderel.sportvisor.data.json_mapping.calendar;

import mobi.syderel.sportvisor.data.json_mapping.social.results.JsonTeam;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonGame {
    @JsonProperty("id")
    int id;

    /**
     * Filled from a nested JSON object; if the key is missing, the field stays null.
     */
    @JsonProperty("home")
    JsonTeam home;
    @JsonProperty("guest")
    JsonTeam guest;
    /**
     * Scores are ints, so a missing key leaves the score at 0, which cannot be told apart from a
     * real zero.
     */
    @JsonProperty("result_home")
    int result_home;
    @JsonProperty("result_guest")
    int result_guest;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public JsonTeam getHome() {
        return home;
    }

    public void setHome(JsonTeam home) {
        this.home = home;
    }

    public JsonTeam getGuest() {
        return guest;
    }

    public void setGuest(JsonTeam guest) {
        this.guest = guest;
    }
    public int getResult_home() {
		return result_home;
	}

	public void setResult_home(int result_home) {
		this.result_home = result_home;
	}

	public int getResult_guest() {
		return result_guest;
	}

	public void setResult_guest(int result_guest) {
		this.result_guest = result_guest;
	}

}
