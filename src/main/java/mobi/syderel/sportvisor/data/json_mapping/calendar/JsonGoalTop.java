/*
 * Jackson binding for one row of the scorers list, filled from the keys lastname, firstname and
 * score, with unknown keys skipped.
 */
package mobi.syderel.sportvisor.data.json_mapping.calendar;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One row of the top scorers list: player and number of goals.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonGoalTop {

    /**
     * A missing name key leaves the field null rather than empty.
     */
    @JsonProperty("lastname")
    String lastname;

    @JsonProperty("firstname")
    String firstname;

    /**
     * The goal count comes from the JSON key "score"; when the key is missing the count stays at
     * 0.
     */
    @JsonProperty("score")
    int score;

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
