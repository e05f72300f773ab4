/*
 * Jackson binding for the basketball filter options, made of a list of season entries and a list
 * of ages.
 */
package mobi.syderel.sportvisor.data.json_mapping.dicts.basketball;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Unknown JSON keys are skipped. Either list absent from the input stays null, so callers must
 * check before iterating.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonBasketballParams {

    @JsonProperty("seasons")
    List<JsonBasketballYear> seasons;

    /**
     * Ages arrive as bare JSON integers, whereas each season is an object bound to
     * JsonBasketballYear.
     */
    @JsonProperty("ages")
    List<Integer> ages;

    public List<JsonBasketballYear> getSeasons() {
        return seasons;
    }

    public void setSeasons(List<JsonBasketballYear> seasons) {
        this.seasons = seasons;
    }

    public List<Integer> getAges() {
        return ages;
    }

    public void setAges(List<Integer> ages) {
        this.ages = ages;
    }
}
