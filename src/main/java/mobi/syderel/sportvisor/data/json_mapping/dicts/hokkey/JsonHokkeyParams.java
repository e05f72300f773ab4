/*
 * Groups a list of JsonHokkeyYear read from the key seasons with a list of integers from the key
 * ages; unknown keys are ignored.
 */
package mobi.syderel.sportvisor.data.json_mapping.dicts.hokkey;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonHokkeyParams {

    /**
     * This field is null when the key is absent, and getSeasons returns this same list instance
     * rather than a copy.
     */
    @JsonProperty("seasons")
    List<JsonHokkeyYear> seasons;

    @JsonProperty("ages")
    List<Integer> ages;

    public List<JsonHokkeyYear> getSeasons() {
        return seasons;
    }

    public void setSeasons(List<JsonHokkeyYear> seasons) {
        this.seasons = seasons;
    }

    public List<Integer> getAges() {
        return ages;
    }

    public void setAges(List<Integer> ages) {
        this.ages = ages;
    }
}
