/*
 * Holds a map of countries with integer keys, read from the JSON object under "countries". Jackson
 * parses each JSON key string into an Integer, so non-numeric keys fail the read.
 */
package mobi.syderel.sportvisor.data.json_mapping.social.results;

import java.util.HashMap;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonSkiingParams {

    @JsonProperty("countries")
    HashMap<Integer, String> countries;

    public HashMap<Integer, String> getCountries() {
        return countries;
    }

    public void setCountries(HashMap<Integer, String> countries) {
        this.countries = countries;
    }

}
