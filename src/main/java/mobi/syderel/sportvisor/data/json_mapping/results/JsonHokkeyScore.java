/*
 * Pairs the home and guest per-period hockey scores under the keys home and guest, forming the
 * goals object of JsonHokkeyMatch.
 */
package mobi.syderel.sportvisor.data.json_mapping.results;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonHokkeyScore {

    /**
     * Null when the JSON omits home; guest is read independently and may be null on its own.
     */
    @JsonProperty("home")
    JsonHokkeyPeriodScore home;

    @JsonProperty("guest")
    JsonHokkeyPeriodScore guest;

    public JsonHokkeyScore() {
        super();
    }

    public JsonHokkeyPeriodScore getHome() {
        return home;
    }

    public void setHome(JsonHokkeyPeriodScore home) {
        this.home = home;
    }

    public JsonHokkeyPeriodScore getGuest() {
        return guest;
    }

    public void setGuest(JsonHokkeyPeriodScore guest) {
        this.guest = guest;
    }

}
