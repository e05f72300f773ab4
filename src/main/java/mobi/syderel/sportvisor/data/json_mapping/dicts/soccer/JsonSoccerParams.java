/*
 * Groups a list of JsonSoccerYear read from the key seasons with a list of integers from the key
 * ages; unknown keys are ignored.
 */
package mobi.syderel.sportvisor.data.json_mapping.dicts.soccer;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonSoccerParams {

    /**
     * This field is null when the key is absent, and getSeasons returns this same list instance
     * rather than a copy.
     */
    @JsonProperty("seasons")
    List<JsonSoccerYear> seasons;

    @JsonProperty("ages")
    List<Integer> ages;

    public List<JsonSoccerYear> getSeasons() {
        return seasons;
    }

    public void setSeasons(List<JsonSoccerYear> seasons) {
        this.seasons = seasons;
    }

    public List<Integer> getAges() {
        return ages;
    }

    public void setAges(List<Integer> ages) {
        this.ages = ages;
    }
}
