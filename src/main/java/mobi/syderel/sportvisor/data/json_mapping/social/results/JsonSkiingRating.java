/*
 * Pairs a sport name with a coefficient from JSON. The coefficient stays a string, so any numeric
 * use needs parsing by the caller. Unknown JSON keys are ignored.
 */
package mobi.syderel.sportvisor.data.json_mapping.social.results;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonSkiingRating {

    @JsonProperty("sport_name")
    String sport_name;

    @JsonProperty("coef")
    String coef;

    public String getSport_name() {
        return sport_name;
    }

    public void setSport_name(String sport_name) {
        this.sport_name = sport_name;
    }

    public String getCoef() {
        return coef;
    }

    public void setCoef(String coef) {
        this.coef = coef;
    }

}
