/*
 * Holds one record entry from JSON: sport name, sport parameters and result, all strings bound by
 * their annotated keys. Unknown keys are ignored. No constructor is declared, so Jackson builds
 * instances through the implicit no-argument constructor before setting the fields.
 */
package mobi.syderel.sportvisor.data.json_mapping.social.results;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonUserRecord {

    @JsonProperty("sport_name")
    String sport_name;

    @JsonProperty("sport_params")
    String sport_params;

    @JsonProperty("result")
    String result;

    public String getSport_name() {
        return sport_name;
    }

    public void setSport_name(String sport_name) {
        this.sport_name = sport_name;
    }

    public String getSport_params() {
        return sport_params;
    }

    public void setSport_params(String sport_params) {
        this.sport_params = sport_params;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

}
