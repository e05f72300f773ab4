/*
 * Jackson binding that holds one skiing season number, read from the key "season" but reached
 * through year-named accessors.
 */
package mobi.syderel.sportvisor.data.json_mapping.dicts.skiing;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Unknown JSON keys are skipped. A missing "season" leaves the year at 0.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonSkiingYear {

    @JsonProperty("season")
    int season;

    /**
     * The accessors say year, but the JSON key is "season".
     */
    public int getYear() {
        return season;
    }

    /**
     * Writes the season field, so the value set here is what getYear returns.
     */
    public void setYear(int year) {
        this.season = year;
    }
}
