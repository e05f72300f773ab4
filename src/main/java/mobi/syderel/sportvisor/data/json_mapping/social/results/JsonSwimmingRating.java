/*
 * Holds one swimming rating line as Jackson reads it: the sport name, an integer length, the sport
 * parameters as text, the result text, and a place together with total_places. All values are
 * plain fields with getters and setters. Nothing is derived or formatted here, and unknown keys
 * are skipped.
 */
package mobi.syderel.sportvisor.data.json_mapping.social.results;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonSwimmingRating {
    @JsonProperty("sport_name")
    private String sport_name;
    /**
     * Integer read from the "length" key. It is 0 when the key is absent.
     */
    @JsonProperty("length")
    private int length;
    @JsonProperty("sport_params")
    private String sport_params;
    @JsonProperty("result")
    private String result;
    @JsonProperty("place")
    private int place;
    /**
     * Read from "total_places". Like place, it reads as 0 when the key is absent, so a 0 here
     * cannot be told apart from a missing value.
     */
    @JsonProperty("total_places")
    private int total_places;

    public JsonSwimmingRating() {
    }

    public String getSport_name() {
        return sport_name;
    }

    public void setSport_name(String sport_name) {
        this.sport_name = sport_name;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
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

    public int getPlace() {
        return place;
    }

    public void setPlace(int place) {
        this.place = place;
    }

    public int getTotal_places() {
        return total_places;
    }

    public void setTotal_places(int total_places) {
        this.total_places = total_places;
    }
}
