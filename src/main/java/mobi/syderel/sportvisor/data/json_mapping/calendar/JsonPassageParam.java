/*
 * Jackson binding for one championship stage, filled from the keys id, season and birthyear, with
 * unknown keys skipped.
 */
package mobi.syderel.sportvisor.data.json_mapping.calendar;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One stage of a championship: its id and the season and birth year it is for.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonPassageParam {

    /**
     * id and season stay 0 when their keys are missing.
     */
    @JsonProperty("id")
    int id;

    /**
     * season is an int while birthyear is text, so comparing the two needs a conversion first.
     */
    @JsonProperty("season")
    int season;

    /**
     * Kept as text and compared as text; a JSON number is read as its text.
     */
    @JsonProperty("birthyear")
    String birthyear;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSeason() {
        return season;
    }

    public void setSeason(int season) {
        this.season = season;
    }

    public String getBirthyear() {
        return birthyear;
    }

    public void setBirthyear(String birthyear) {
        this.birthyear = birthyear;
    }
}
