/*
 * Holds swimming lookup maps read from JSON: countries and lengths keyed by integers, and types
 * keyed by strings. Jackson turns each JSON object key into the declared key type, so "countries"
 * and "length" need numeric keys. Absent keys leave the maps null, and unknown JSON properties are
 * ignored.
 */
package mobi.syderel.sportvisor.data.json_mapping.social.results;

import java.util.HashMap;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonSwimmingParams {

    @JsonProperty("countries")
    HashMap<Integer, String> countries;

    @JsonProperty("types")
    HashMap<String, String> types;

    @JsonProperty("length")
    HashMap<Integer, String> length;

    public HashMap<Integer, String> getCountries() {
        return countries;
    }

    public void setCountries(HashMap<Integer, String> countries) {
        this.countries = countries;
    }

    public HashMap<String, String> getTypes() {
        return types;
    }

    public void setTypes(HashMap<String, String> types) {
        this.types = types;
    }

    public HashMap<Integer, String> getLength() {
        return length;
    }

    public void setLength(HashMap<Integer, String> length) {
        this.length = length;
    }

}
