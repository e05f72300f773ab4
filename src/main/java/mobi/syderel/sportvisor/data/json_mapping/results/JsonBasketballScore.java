/*
 * Pairs the home and guest per-period basketball scores under the JSON keys home and guest,
 * forming the goals object of JsonBasketballMatch.
 */
package mobi.syderel.sportvisor.data.json_mapping.results;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonBasketballScore {

    /**
     * Null when the JSON omits home; each side is read independently of the other.
     */
    @JsonProperty("home")
    JsonBasketballPeriodScore home;

    @JsonProperty("guest")
    JsonBasketballPeriodScore guest;

    public JsonBasketballScore() {
        super();
    }

    public JsonBasketballPeriodScore getHome() {
        return home;
    }

    public void setHome(JsonBasketballPeriodScore home) {
        this.home = home;
    }

    public JsonBasketballPeriodScore getGuest() {
        return guest;
    }

    public void setGuest(JsonBasketballPeriodScore guest) {
        this.guest = guest;
    }

}
